/*
 * Dismisses a dialog built by DialogBuilder as soon as any item in its list is tapped, whatever
 * the position; it also keeps the owning address fragment and the list view.
 */
package app.agent;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drararia.westore.ui.DialogBuilder;

class ListItemClickListener
  implements AdapterView.OnItemClickListener
{
  final AddressFragment owner;
  final ListView listView;
  final DialogBuilder panel;

  ListItemClickListener(AddressFragment fragment, ListView listView, DialogBuilder panel)
  {
    this.owner = fragment;
    this.listView = listView;
    this.panel = panel;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    this.panel.dismiss();
  }
}
