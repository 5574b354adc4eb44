/*
 * Starts AgentActivity from the customer list header, passing the fragment's host activity and a
 * fixed number to AgentActivity.createIntent.
 */
package app.agent;

import android.view.View;

import com.drararia.westore.activity.AgentActivity;

final class CustomerHeadClickListener
  implements View.OnClickListener
{
  final CustomerListFragment owner;

  CustomerHeadClickListener(CustomerListFragment owner)
  {
    this.owner = owner;
  }

  public void onClick(View view)
  {
    this.owner.startActivity(AgentActivity.createIntent(this.owner.activity, 65572));
  }
}
