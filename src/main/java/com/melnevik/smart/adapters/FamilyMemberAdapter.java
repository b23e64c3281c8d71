/*
 * Lists the family members bound to the current device and lets the logged-in user rename their
 * own relation label, or, as device admin, unbind other members. Button clicks start a worker
 * thread that calls clientJNI with a 5000 ms timeout and then posts a Message to MyHandler: what 0
 * carries an unbind result and what 1 a relation change. In both, arg1 is the return code and a
 * Bundle holds the phone number or the new text. The handler dismisses the shared progress dialog,
 * shows a toast and updates the list on success.
 */
package com.melnevik.smart.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnevik.global.MyAppContext;
import com.melnevik.smart.data.FamilyMemberNode;
import com.melnevik.smart.widgets.MyProgressDialog;
import com.melnevik.smart.widgets.MyTextEntryDialog;
import com.melnevik.smarthomexr.R;

import java.lang.ref.WeakReference;
import java.util.List;

import weltaRia.pkg.clientJNI;

public class FamilyMemberAdapter extends BaseAdapter  implements MyTextEntryDialog.IOnTextSetListener
{
	/**
	 * Backing list from setData, changed in place by removeItemByNum and the handler; null shows
	 * as an empty list.
	 */
	List<FamilyMemberNode> data;

	final int IDENTIFY_EDIT_RELATION = 1;
	LayoutInflater mInflater;
	/**
	 * Set on the UI thread before the worker starts, and copied into the message Bundle so the
	 * handler acts on the number the request was sent for.
	 */
	String unBindUser = null;
	String newRelation = null;
	Context fcontext = null;
	MyProgressDialog progressDialog = null;

	/**
	 * Built in the constructor with no Looper argument, so it binds to the constructing thread's
	 * Looper; the adapter must be created on the UI thread for the list and toast updates to run
	 * there.
	 */
	MyHandler handler;

	public FamilyMemberAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		fcontext = context;
		handler = new MyHandler(this);
		// One dialog reused by every unbind click; if 5000 ms pass without dismissal it shows a
		// timeout toast and closes itself.
		progressDialog = MyProgressDialog.createProgressDialog(fcontext, false, 5000L, new MyProgressDialog.OnTimeOutListener() {
			@Override
			public void onTimeOut(MyProgressDialog dialog) {
				if (dialog != null) {
					MyAppContext.makeToast(R.string.timeout);
					dialog.dismiss();
				}
			}
		});
	}

	public FamilyMemberAdapter setData(List<FamilyMemberNode> data) 
	{
		this.data = data;
		return this;
	}

	@Override
	public int getCount() 
	{
		return this.data == null ? 0 : this.data.size();
	}

	@Override
	public Object getItem(int position){
		return (data != null && data.size() > position)  ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 根据手机号码删除该列表项
	public boolean removeItemByNum(String number)
	{
		// Removes only the first row whose phone number equals number, redraws and returns true,
		// or returns false when nothing matches. Breaking right after data.remove stops the
		// for-each loop from going on over the changed list.
		boolean ret = false;
		for (FamilyMemberNode f : data) {
			if (f.getCellphone().equals(number)) {
				data.remove(f);
				this.notifyDataSetChanged();
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * The button depends on the row: on the logged-in user's own row it edits the relation, on
	 * other rows it unbinds when that user is admin of the current device, and otherwise it is
	 * hidden.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		RelativeLayout item = (RelativeLayout)convertView;
		RelativeLayout fm_itemView = null;
		if (convertView == null)
			fm_itemView = (RelativeLayout) mInflater.inflate(R.layout.family_member_item, null);
		else
			fm_itemView = item;

		ImageView family_member_role_imageview = (ImageView) fm_itemView.findViewById(R.id.family_member_role_imageview);
		TextView family_member_name_textview = (TextView) fm_itemView.findViewById(R.id.family_member_name_textview);
		TextView family_member_phone_textview = (TextView) fm_itemView.findViewById(R.id.family_member_phone_textview);
		Button family_member_power_button = (Button) fm_itemView.findViewById(R.id.family_member_power_button);

		// Admin icon only when getIsAdmin() is exactly "1"; any other value shows the user icon.
		family_member_role_imageview.setImageResource(data.get(position).getIsAdmin().equals("1")?
				R.drawable.ic_admin : R.drawable.ic_user);
		family_member_name_textview.setText(data.get(position).getRelation());
		family_member_phone_textview.setText(data.get(position).getCellphone());

		if (data.get(position).getCellphone().equals(MyAppContext.getInstance().getUserId_2())) {
			//如果是当前登录账号，显示编辑备注名
			family_member_power_button.setVisibility(View.VISIBLE);
			family_member_power_button.setText(R.string.relationship);
			family_member_power_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editRelationship();
				}
			});
		}
		else{
			if (MyAppContext.getInstance().isAdminOfCurrentDev()) {
				//是管理者，显示解绑按钮
				family_member_power_button.setClickable(true);
				family_member_power_button.setText(R.string.unbind);
				family_member_power_button.setVisibility(View.VISIBLE);
				family_member_power_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						// The number is read back from the row's phone TextView, not from
						// position, so the button must be a direct child of the row's
						// RelativeLayout.
						RelativeLayout rootView = (RelativeLayout)(v.getParent());
						TextView tv_user = (TextView)rootView.findViewById(R.id.family_member_phone_textview);
						unBindUser = tv_user.getText().toString();

						Log.i("FamilyFragment", "unbind user=" + unBindUser);

						progressDialog.show();
						new Thread(new Runnable(){
							@Override
							public void run() {
								int ret = clientJNI.TSV_C_UnBindDeviceFromUser(
										MyAppContext.getInstance().hLoginId, 
										MyAppContext.getInstance().getCurrentNode().getGUID(), 
										unBindUser, 
										0, 5000);
								Bundle data = new Bundle();
								data.putString("unBindUser", unBindUser);
								Message msg = new Message();
								msg.what = 0;
								msg.arg1 = ret;
								msg.setData(data);
								handler.sendMessage(msg);
							}
						}).start();
					}
				});
			}
			else{
				//非管理员，不显示解绑按钮
				family_member_power_button.setVisibility(View.INVISIBLE);
			}
		}
		return fm_itemView;
	}

	/**
	 * Opens an empty text entry; when the user confirms, onTextSet passes the text on to
	 * processModifyRelation without checking the identify value.
	 */
	private void editRelationship()
	{
		MyTextEntryDialog textEntry = new MyTextEntryDialog(fcontext, IDENTIFY_EDIT_RELATION, fcontext.getString(R.string.relationship), "");
		textEntry.setTextMode(1);
		textEntry.setOnTextSetListener(this);
		textEntry.show();
	}

	/* 处理修改远程分享名称 */
	private void processModifyRelation(String relation)
	{
		// Kept in a field for the worker thread and copied into the Bundle, so the handler applies
		// exactly the text that was sent.
		newRelation = relation;

		new Thread(new Runnable(){
			@Override
			public void run() {
				int ret = clientJNI.TSV_C_ModifyDevItem(MyAppContext.getInstance().hLoginId, MyAppContext.getInstance().getCurrentNode().getGUID(), clientJNI.MODIFY_DEV_RELATION, newRelation, 5000);
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = ret;
				Bundle data = new Bundle();
				data.putString("newRelation", newRelation);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}).start();
	}


	/**
	 * Static and holding the adapter by WeakReference, so a message still queued does not keep the
	 * adapter, its Context and its dialog reachable.
	 */
	static class MyHandler extends Handler {
		WeakReference<FamilyMemberAdapter> mAdapter;

		MyHandler(FamilyMemberAdapter adapter) {
			mAdapter = new WeakReference<FamilyMemberAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			FamilyMemberAdapter theAdapter = mAdapter.get();
			switch (msg.what) {
			
			case 0:
				theAdapter.progressDialog.dismiss();
				// Code 57618 shows a different toast but is otherwise handled like 0: the member
				// row is removed and refreshGroup runs for that number. 57744 shows the timeout
				// toast; any other code shows the failure toast and leaves the list as it is.
				if(msg.arg1 == 57618) {
					MyAppContext.makeToast(R.string.toast_device_not_bind);
					String unBindUser = msg.getData().getString("unBindUser");
					theAdapter.removeItemByNum(unBindUser);
					MyAppContext.getInstance().refreshGroup(unBindUser);
				} else if (msg.arg1 == 0) {
					MyAppContext.makeToast(R.string.ok);
					String unBindUser = msg.getData().getString("unBindUser");
					theAdapter.removeItemByNum(unBindUser);
					MyAppContext.getInstance().refreshGroup(unBindUser);
				} else if (msg.arg1 == 57744) {
					MyAppContext.makeToast(R.string.timeout);
				} else {
					MyAppContext.makeToast(R.string.fail);
				}
				break;

			case 1:/* 修改分享备注名*/
				theAdapter.progressDialog.dismiss();
				// On success the relation is stored through syncUserGroupRelation for the current
				// device and user, then written into every row whose phone number equals the
				// logged-in user id, followed by one redraw.
				if(msg.arg1 == 0) {
					String strRelation = msg.getData().getString("newRelation");
					MyAppContext.makeToast(R.string.ok);
					/* 更新分享备注名到个人信息 */
					MyAppContext.getInstance().syncUserGroupRelation(
							MyAppContext.getInstance().getCurrentNode().getGUID(),
							MyAppContext.getInstance().getUserId_2(),
							strRelation);
					/* 更新列表 */
					for (FamilyMemberNode f : theAdapter.data) {
						if (f.getCellphone().equals(MyAppContext.getInstance().getUserId_2())) {
							f.setRelation(strRelation);
						}
					}
					theAdapter.notifyDataSetChanged();
				} else {
					MyAppContext.makeToast(R.string.fail);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onTextSet(int identify, String newText) {
		processModifyRelation(newText);
	}
}
