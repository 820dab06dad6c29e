package nl.jaldatix.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * An article of an edition, read with Gson from the articles file downloaded with the edition.
 * Two articles are equal when edition, page and title match, so favourites can be found again.
 */
public class ArticleDTO implements Serializable {
    public String articleTitle;
    public List<ArticleContentDTO> contentList;
    public long editionId;
    public int pageNumber;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ArticleDTO)) {
            return false;
        }
        ArticleDTO other = (ArticleDTO) o;
        return editionId == other.editionId && pageNumber == other.pageNumber
                && Objects.equals(articleTitle, other.articleTitle);
    }

    @Override
    public int hashCode() {
        return Objects.hash(editionId, pageNumber, articleTitle);
    }
}
