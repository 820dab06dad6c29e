/* Stand-in for the PDF library's document core: it renders nothing, it only knows the page count
   and how pages form reader views. In MULTI (spread) mode view 0 is page 0 alone and view v holds
   pages 2v-1 and 2v; in SINGLE mode view v is page v. Pages are 0-based. */
package com.artifex.mupdfdemo;

public class MuPDFCore {
    public enum DISPLAY_MODE { SINGLE, MULTI }

    private final int pageCount;
    private final DISPLAY_MODE mode;

    public MuPDFCore(int pageCount, DISPLAY_MODE mode) {
        // An edition without index.xml (a preview) shows as one page.
        this.pageCount = Math.max(1, pageCount);
        this.mode = mode;
    }

    public DISPLAY_MODE getDisplayMode() {
        return mode;
    }

    public int countPages() {
        return pageCount;
    }

    public int countViews() {
        return mode == DISPLAY_MODE.MULTI ? pageCount / 2 + 1 : pageCount;
    }

    public int viewOfPage(int page) {
        return mode == DISPLAY_MODE.MULTI ? (page + 1) / 2 : page;
    }

    public int firstPageOfView(int view) {
        return mode == DISPLAY_MODE.MULTI && view > 0 ? 2 * view - 1 : view;
    }

    public int lastPageOfView(int view) {
        return mode == DISPLAY_MODE.MULTI && view > 0 ? Math.min(2 * view, pageCount - 1) : view;
    }
}
