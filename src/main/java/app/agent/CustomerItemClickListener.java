/*
 * Handles taps on customer list rows, looking up the tapped row's member JSON object through the
 * fragment's adapter by its position.
 */
package app.agent;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

final class CustomerItemClickListener
  implements AdapterView.OnItemClickListener
{
  final CustomerListFragment owner;

  CustomerItemClickListener(CustomerListFragment owner)
  {
    this.owner = owner;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    JSONObject localJSONObject = (JSONObject)this.owner.adapter.getItem(position);
  }
}
