/*
 * Robolectric tests of the goods edit screen for a special. The special's JSON is passed as
 * EXTRA_DATA, and the helper waits until the goods list has loaded. The tests tap rows to toggle
 * selection and save a name. They then reopen the screen to read which goods the server now holds
 * as selected for the special.
 */
package app.goodsedit;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.callenor.haigou.R;
import com.drararia.westore.ShopTestBase;
import com.drararia.westore.activity.AgentActivity;
import com.drararia.westore.activity.MainTabFragmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

public class GoodsEditTest extends ShopTestBase {

	GoodsEditFragment open() throws Exception {
		return open("{\"special_id\":\"1\",\"special_name\":\"热卖推荐\"}");
	}

	GoodsEditFragment open(String data) throws Exception {
		AgentActivity a = Robolectric.buildActivity(AgentActivity.class, AgentActivity.createIntent(RuntimeEnvironment.getApplication(), 8008)
				.putExtra("com.drararia.westore.EXTRA_DATA", data)).setup().get();
		GoodsEditFragment f = (GoodsEditFragment) a.getSupportFragmentManager().findFragmentById(R.id.agent_content);
		waitFor(() -> f.goods.size() > 0);
		return f;
	}

	static String selected(GoodsEditFragment f) {
		String ids = "";
		// Concatenates the selected goods ids in order, so goods 102, 103 and 104 give
		// "102103104".
		for (Object o : f.selectedGoods) ids += ((JSONObject) o).optString("goods_id");
		return ids;
	}

	static void tap(GoodsEditFragment f, int... rows) throws Exception {
		ListView list = f.findViewById(R.id.goods_edit_listview);
		for (int row : rows) list.getChildAt(row).performClick();
		settle();
	}

	static void save(GoodsEditFragment f, String name) {
		((TextView) f.findViewById(R.id.goods_edit_name)).setText(name);
		f.findViewById(R.id.goods_edit_save).performClick();
	}

	@Test
	public void editsTheGoodsAndNameOfASpecial() throws Exception {
		GoodsEditFragment f = open();
		// The count shows selected goods out of the six loaded; tapping a row toggles it.
		assertEquals("选择商品(2/6)", f.countText.getText().toString());
		tap(f, 0, 1, 3);
		assertEquals("[返回, 热卖推荐, 保存, 选择商品(3/6), 进口奶粉900g, 婴儿纸尿裤L码, 热卖推荐, 保湿面霜50ml, 热卖推荐, 维生素C咀嚼片, 热卖推荐]",
				visibleTexts(f.rootView).toString());
		save(f, "新品推荐");
		settle();
		assertEquals("修改类名成功", getTextOfLatestToast());
		assertTrue(f.activity.isFinishing());
		// Reopening the screen shows that the saved selection came back from the server.
		assertEquals("102103104", selected(open()));
	}

	@Test
	public void removalsGoAloneAnEmptyNameIsRefusedAndBackLeaves() throws Exception {
		GoodsEditFragment f = open();
		tap(f, 0);
		// An empty name is refused, yet the selection change is still saved on its own, as the
		// later toast shows, and the screen stays open.
		save(f, "");
		assertEquals("类名不能为空", getTextOfLatestToast());
		settle();
		assertEquals("修改成功", getTextOfLatestToast());
		assertFalse(f.activity.isFinishing());
		// A long press on back starts the main tab activity and finishes this one, while a plain
		// click only finishes it.
		f.findViewById(R.id.goods_edit_back).performLongClick();
		assertEquals(MainTabFragmentActivity.class.getName(), nextStarted(f.activity).getComponent().getClassName());
		assertTrue(f.activity.isFinishing());

		GoodsEditFragment g = open();
		assertEquals("103", selected(g));
		g.findViewById(R.id.goods_edit_back).performClick();
		assertTrue(g.activity.isFinishing());
	}

	@Test
	public void withoutValidDataNothingIsPreselectedAndSaveAsksForAName() throws Exception {
		// Unparseable data and missing data both leave nothing preselected, and saving still
		// demands a name.
		for (String data : new String[] { "x", null }) {
			GoodsEditFragment f = open(data);
			assertEquals("选择商品(0/6)", f.countText.getText().toString());
			tap(f, 0);
			save(f, "");
			assertEquals("类名不能为空", getTextOfLatestToast());
		}
	}
}
