package com.ee.jaldatix.core.dto.article;

import java.io.Serializable;

/**
 * One entry of a magazine's table of contents: a title and its zero-based page.
 */
public class MagazineDetailcontentDto implements Serializable {
    public int pagenumber;
    public String title;
}
