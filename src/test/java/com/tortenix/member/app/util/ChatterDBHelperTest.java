/*
 * Tests ChatterDBHelper's contact store under Robolectric: a batch insert, a single insert, lookup
 * by account, the result for an unknown account, and removeAll. setUp runs TestSupport.useServer
 * first and only then takes the helper instance from AppContext, so every test works on that
 * instance.
 */
package com.tortenix.member.app.util;

import com.tortenix.dao.member.Chatter;
import com.tortenix.member.TestSupport;
import com.tortenix.member.app.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatterDBHelperTest {

    private ChatterDBHelper helper;

    @Before
    public void setUp() {
        TestSupport.useServer();
        helper = ChatterDBHelper.getInstance(AppContext.getInstance());
    }

    private static Chatter chatter(String account, String name, String role) {
        Chatter chatter = new Chatter();
        chatter.setChatter(account);
        chatter.setName(name);
        chatter.setRole(role);
        return chatter;
    }

    @Test
    public void storesFindsByAccountAndClears() {
        helper.insertAllChatter(Arrays.asList(chatter("dr101", "王建国", "主管医生"), chatter("dr102", "李晓梅", "值班医生")));
        helper.insertChatter(chatter("13800000003", "张敏", "家庭管理"));
        // Three is the two rows from insertAllChatter plus the one from insertChatter.
        assertEquals(3, helper.findAll().size());
        assertEquals("李晓梅", helper.findChatterByAccount("dr102").getName());
        assertEquals("值班医生", helper.findChatterByAccount("dr102").getRole());

        // An unknown account does not give null but a Chatter whose fields are null, so its
        // getters can be called directly.
        Chatter none = helper.findChatterByAccount("nobody");
        assertNull(none.getChatter());
        assertNull(none.getName());

        helper.removeAll();
        assertTrue(helper.findAll().isEmpty());
        // After removeAll a known account also falls back to that empty Chatter.
        assertNull(helper.findChatterByAccount("dr101").getName());
    }
}
