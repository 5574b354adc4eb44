/*
 * List item click handler for member search that puts the tapped row's JSON text into EXTRA_DATA
 * and sets it as the activity's RESULT_OK result.
 */
package app.agent;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

class MemberItemClickListener2 implements AdapterView.OnItemClickListener {
    final MemberSearchFragment fragment;

    MemberItemClickListener2(MemberSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        JSONObject item = (JSONObject)this.fragment.adapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("com.drararia.westore.EXTRA_DATA", item.toString());
        // Only sets the result; the activity stays open here, unlike the row click in
        // MemberAdapter, which also finishes it.
        this.fragment.activity.setResult(Activity.RESULT_OK, intent);
    }
}
