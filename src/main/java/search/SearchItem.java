package search;

import com.obnonex.www.obnonex.search.SearchSuggestion;

/**
 * One search result: a channel, user or radio with its title, icon and deep link.
 */
public class SearchItem extends SearchSuggestion {

    public SearchItem(SearchSuggestion suggestion) {
        super(suggestion.getType(), suggestion.getText(), suggestion.getImgURL(), suggestion.getIntentData());
    }

    public String getTitle() {
        return getText();
    }

    public String getIconUrl() {
        return getImgURL();
    }
}
