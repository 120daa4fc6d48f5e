package com.mivitix.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mivitix.appstore.model.AppInfo;
import com.mivitix.appstore.ui.search.SearchActivity;
import com.mivitix.appstore.util.PinyinSearchHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;

@RunWith(StubRunner.class)
public class SearchTest {

    @Test
    public void keypadQueryFiltersTheCatalogue() throws Exception {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.searchList);
        View empty = a.findViewById(R.id.emptyPanel);
        HomeTest.type(a.findViewById(R.id.searchKeypad), "JGY");
        assertEquals("JGY", MyCenterTest.text(a, R.id.etSearch));
        UiWait.until(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("极光影视"), HomeTest.names(list, R.id.tvName));

        HomeTest.press(a, R.id.keyClear);
        assertEquals("", MyCenterTest.text(a, R.id.etSearch));
        assertEquals(a.getString(R.string.search_pinyin_hint), ((android.widget.TextView) a.findViewById(R.id.etSearch)).getHint().toString());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());

        HomeTest.type(a.findViewById(R.id.searchKeypad), "ZHIBOX");
        assertEquals(View.VISIBLE, empty.getVisibility());
        HomeTest.press(a, R.id.keyDel);
        assertEquals("ZHIBO", MyCenterTest.text(a, R.id.etSearch));
        assertEquals(Arrays.asList("直播中心"), HomeTest.names(list, R.id.tvName));

        HomeTest.press(a, R.id.keyClear);
        HomeTest.type(a.findViewById(R.id.searchKeypad), "MUSIC");
        a.findViewById(R.id.btnRefresh).performClick();
        assertEquals(Arrays.asList("MusicBox"), HomeTest.names(list, R.id.tvName));
        HomeTest.click(list, 0, 0);
        assertEquals(".ui.detail.AppDetailActivity 2", HomeTest.started(a));
    }

    @Test
    public void pinyinMatchingRules() {
        AppInfo app = new AppInfo();
        app.name = "极光影视TV";
        assertTrue(PinyinSearchHelper.matches(app, "jgys"));
        assertTrue(PinyinSearchHelper.matches(app, "guangying"));
        assertTrue(PinyinSearchHelper.matches(app, "tv"));
        assertFalse(PinyinSearchHelper.matches(app, "music"));
        app.name = "酷狗音乐";
        assertTrue(PinyinSearchHelper.matches(app, "yy"));
        assertTrue(PinyinSearchHelper.matches(app, "yinyue"));
        assertTrue(PinyinSearchHelper.matches(app, "yl"));
    }
}
