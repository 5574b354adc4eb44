/*
 * Shows a full-screen popup listing members, with a check mark on the selected one. The list is
 * the caller's own List, so the popup shows whatever the caller has added by the time refresh is
 * called. The checked row is read from the SelectionCallback each time a row is bound. Clicks on
 * rows and on the content view go to separate listener classes, and a key press on the content
 * view dismisses the popup.
 */
package app.agent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callenor.haigou.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 选择成员的弹框
 */
public class CustomerSoftPopup extends PopupWindow {
	private View contentView;
	private Context context;

	/**
	 * The same list object the creator passes in; it is not copied here.
	 */
	List members;
	SelectionCallback callback;
	public CustomerSoftPopup(Context context,SelectionCallback callback,List members) {
		super();
		this.context = context;
		this.callback = callback;
		this.members = members;
		init();
	}
	private void init() {
		contentView = View.inflate(context, R.layout.item_customer_soft, null);
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		// The content view takes focus so its key listener receives key presses while the popup is
		// showing.
		contentView.setOnKeyListener(new PopupKeyListener(this));
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A background drawable is needed for outside touches to dismiss a PopupWindow.
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 设置弹出窗体可点击
		this.setTouchable(true);
		// Window focus lets key events reach the content view's key listener.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		listView = contentView.findViewById(R.id.listView1);
		listView.setAdapter(adapter = new CustomerPopupAdapter());
		listView.setOnItemClickListener(new PopupItemClickListener(this));
		contentView.setOnClickListener(new PopupCloseListener(this));
	}
	
	/**
	 * 选中成员的回调接口
	 */
	public interface SelectionCallback{
		/**
		 * 获取选中的成员
		 */
		public JSONObject getSelectedMember();
		/**
		 * 设置选中的成员
		 * @param member
		 */
		public void setSelectedMember(JSONObject member);
	}

	private ListView listView;
	private class CustomerPopupAdapter extends BaseAdapter{
		private PopupViewHolder holder;
		
		@Override
		public int getCount() {
			return members.size();
		}
		@Override
		public Object getItem(int position) {
			return members.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				holder = new PopupViewHolder();
				convertView = View.inflate(context, R.layout.item_customer_soft_child, null);
				holder.checkButton = convertView.findViewById(R.id.button1);
				holder.nameText = convertView.findViewById(R.id.textView1);
				convertView.setTag(holder);
			}else{
				holder = (PopupViewHolder) convertView.getTag();
			}
			JSONObject member = (JSONObject) members.get(position);
			boolean selected = false;
			// With a callback and no selection, the first row is checked; otherwise rows are
			// matched by name, so two members that share the selected name are both checked.
			if(callback != null){
				JSONObject selectionMember = callback.getSelectedMember();
				if(selectionMember == null){
					if(position == 0 ){
						selected = true;
					}
				}else{
					if(member.optString("name").equals(selectionMember.optString("name"))){
						selected = true;
					}
				}
				
			}else if(position == 0){
				// 没有回调时默认选中第一项
				selected = true;
			}
			
			holder.checkButton.setCompoundDrawablesWithIntrinsicBounds(
					selected ? R.drawable.order_detail_status4_ok : R.drawable.shopping_car_unselected, 0, 0, 0);
			holder.nameText.setText(member.optString("name"));
			return convertView;
		}
		
		private class PopupViewHolder{
			public TextView nameText;
			public Button checkButton;
		}
	}
	/**
	 * 刷新 adapter数据
	 */
	public void refresh(){
		// Rebinds every row, which reads the selection from the callback again.
		adapter.notifyDataSetChanged();
	}
	
	private CustomerPopupAdapter adapter;
}
