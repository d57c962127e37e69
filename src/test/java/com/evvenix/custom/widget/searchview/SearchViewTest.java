/*
 * Builds a SearchView on the Robolectric application, types into the EditText held by its first
 * child and fires the IME search action, expecting the search listener to receive exactly the
 * typed text.
 */
package com.evvenix.custom.widget.searchview;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchViewTest {

    @Test
    public void searchActionReportsTypedText() {
        SearchView view = new SearchView(RuntimeEnvironment.getApplication());
        // A one-slot array lets the lambda store the reported text, since local variables a lambda
        // captures must be effectively final.
        final String[] searched = new String[1];
        view.setSearchListener((edit, text) -> searched[0] = text);
        SearchEditText searchEditText = (SearchEditText) view.getChildAt(0);
        EditText edit = searchEditText.getEditText();
        edit.setText("albums");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("albums", searched[0]);
    }
}
