/*
 * Confirm button handler that closes the fragment's dialog and sends a cart removal request for
 * the given item, whose answer goes to the fragment's RemoveCallback.
 */
package app.agent;

import android.view.View;

import org.json.JSONObject;

import api.ApiCallback;
import api.ApiRequest;
import api.ApiTask;
import com.drararia.westore.ApiExecutor;

class RemoveCartItemClickListener implements View.OnClickListener {
    final OrderConfirmFragment fragment;
    final JSONObject item;

    RemoveCartItemClickListener(OrderConfirmFragment fragment, JSONObject item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        this.fragment.dialog.dismiss();
        this.fragment.dialog = null;

        try {
            // obj_type and obj_ident come from the item through optString, so a missing key is
            // sent as an empty string.
            ApiRequest request = (new ApiRequest("mobileapi.cart.remove")).addParam("obj_type", this.item.optString("obj_type")).addParam("obj_ident", this.item.optString("obj_ident"));
            ApiExecutor.execute(new ApiTask(), new ApiCallback[]{this.fragment.new RemoveCallback(request)});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
