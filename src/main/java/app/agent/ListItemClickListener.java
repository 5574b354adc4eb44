package app.agent;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drararia.westore.ui.DialogBuilder;

/**
 * Taps in the option list inside a DialogBuilder panel; any tapped row closes that panel.
 */
class ListItemClickListener
  implements AdapterView.OnItemClickListener
{
  final AddressFragment owner;
  final ListView listView;
  final DialogBuilder panel;

  ListItemClickListener(AddressFragment paramAddressFragment, ListView paramListView, DialogBuilder paramDialogBuilder)
  {
    this.owner = paramAddressFragment;
    this.listView = paramListView;
    this.panel = paramDialogBuilder;
  }

  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    AddressFragment.OptionAdapter localOptionAdapter = (AddressFragment.OptionAdapter)this.listView.getAdapter();
    this.panel.dismiss();
  }
}
