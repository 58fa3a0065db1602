package com.tortenix.common.bean;

/**
 * A row of SchemeAdapter: a section header (its text) or a scheme.
 */
public class SectionProBean {
    private boolean section;
    private String text;
    private ProBean proBean;

    /** A section header row. */
    public SectionProBean(String text) {
        this.section = true;
        this.text = text;
    }

    /** A scheme row. */
    public SectionProBean(ProBean proBean) {
        this.proBean = proBean;
    }

    public boolean isSection() {
        return section;
    }

    public String getText() {
        return text;
    }

    public ProBean getProBean() {
        return proBean;
    }
}
