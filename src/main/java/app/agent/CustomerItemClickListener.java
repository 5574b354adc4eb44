package app.agent;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

/**
 * Row tap handler; it fetches the tapped member's JSONObject from the adapter by position.
 */
final class CustomerItemClickListener
  implements AdapterView.OnItemClickListener
{
  final CustomerListFragment owner;

  CustomerItemClickListener(CustomerListFragment paramCustomerListFragment)
  {
    this.owner = paramCustomerListFragment;
  }

  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    JSONObject localJSONObject = (JSONObject)this.owner.adapter.getItem(paramInt);
  }
}
