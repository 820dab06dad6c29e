package nl.jaldatix.dto;

import java.io.Serializable;

/**
 * One content entry of an article. isType tells what content holds, e.g. 3 an image path, 4 a
 * date, 8 the category title, 33 the premium flag.
 */
public class ArticleContentDTO implements Serializable {
    public int isType;
    public String content;
}
