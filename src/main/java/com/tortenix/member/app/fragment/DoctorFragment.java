/*
 * Switches between a conversation-history child and a contacts child with a segment control. Each
 * child is created on its first selection and added to the activity's fragment manager in the
 * realcontent container. Each switch hides every existing child and then shows or adds the chosen
 * one within a single transaction. initView opens on the conversation child.
 */
package com.tortenix.member.app.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.tortenix.common.widget.SegmentView;
import com.tortenix.member.R;
import com.tortenix.member.app.base.BaseFragment;

public class DoctorFragment extends BaseFragment {

	private SegmentView seg_patient;
	private FragmentManager fragmentManager;
	private ChatAllHistoryFragment chatAllHistoryFragment;
	private ContactlistFragment contactlistFragment;

	@Override
	public int getLayoutId() {
		return R.layout.frg_tab_doctor;
	}

	@Override
	public void initView(View view) {
		fragmentManager = getActivity().getSupportFragmentManager();
		seg_patient = (SegmentView) view_parent.findViewById(R.id.seg_patient);
		seg_patient.setSegmentText("列表", 1);
		view_parent.findViewById(R.id.layout_avoid_disturb).setOnClickListener(this);
		seg_patient.setOnSegmentViewClickListener(new SegmentView.onSegmentViewClickListener() {

			@Override
			public void onSegmentViewClick(View v, int position) {
				switchView(position);
			}
		});
		// Index 0 selects the conversation history as the first view.
		switchView(0);
	}

	@Override
	public void initData() {

	}

	/**
	 * Hiding first keeps only one child visible; an index other than 0 or 1 commits with both
	 * children hidden.
	 */
	private void switchView(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragment(transaction);
		switch (index) {
		case 0:
			// Each child is created once and afterwards only shown or hidden, so its state
			// survives switching.
			if (chatAllHistoryFragment == null) {
				chatAllHistoryFragment = new ChatAllHistoryFragment();
				transaction.add(R.id.realcontent, chatAllHistoryFragment);
			} else {
				transaction.show(chatAllHistoryFragment);
			}
			break;
		case 1:
			if (contactlistFragment == null) {
				contactlistFragment = new ContactlistFragment();
				transaction.add(R.id.realcontent, contactlistFragment);
			} else {
				transaction.show(contactlistFragment);
			}
			break;
		default:
			break;
		}
		transaction.commit();
	}

	/** The children live in the activity's manager, so showing this tab again refreshes the conversations here. */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && chatAllHistoryFragment != null) {
			chatAllHistoryFragment.refresh();
		}
	}

	private void hideFragment(FragmentTransaction transaction) {
		if (chatAllHistoryFragment != null) {
			transaction.hide(chatAllHistoryFragment);
		}
		if (contactlistFragment != null) {
			transaction.hide(contactlistFragment);
		}
	}
}
