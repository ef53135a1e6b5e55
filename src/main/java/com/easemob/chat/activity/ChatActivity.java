/*
 * Chat screen. The list adapter wraps what EMChatManager returns for userId. After a send,
 * notifyDataSetChanged redraws from that same data, so a new line appears only if sendMessage adds
 * it there.
 */
package com.easemob.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.ry95888.shop.R;

/**
 * Chat with "userId": lists the conversation and sends typed text; "msg" stands ready to send.
 */
public class ChatActivity extends BaseActivity {
	private ArrayAdapter<String> adapter;
	private EditText editText;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		userId = getIntent().getStringExtra("userId");
		((TextView) findViewById(R.id.top_view_text)).setText(userId);
		findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Each entry is shown in a one-line row as its toString.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				EMChatManager.getInstance().getConversation(userId));
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		editText = (EditText) findViewById(R.id.et_sendmessage);
		// A missing "msg" extra leaves the box empty.
		editText.setText(getIntent().getStringExtra("msg"));
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = editText.getText().toString();
				// Empty text is not sent, but whitespace is, since nothing is trimmed.
				if (text.length() > 0) {
					EMChatManager.getInstance().sendMessage(userId, text);
					adapter.notifyDataSetChanged();
					// The box clears only after a send, so failed-length input stays editable.
					editText.setText("");
				}
			}
		});
	}
}
