/*
 * Each refresh rebuilds the list from scratch. showMessages clears the adapter and re-adds every
 * cached message that MessageUtils does not hide, and every trigger (start, send, bus update and
 * each chat callback) simply calls it. The listeners are held only between onStart and onStop, so
 * a stopped fragment gets no refreshes, and onStart rebuilds the list to catch up. onCreateView
 * must have run before any refresh, because it creates the adapter and the input field.
 */
package im.crisp.client.internal.chat;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import im.crisp.client.R;
import im.crisp.client.external.Crisp;
import im.crisp.client.external.EventsCallback;
import im.crisp.client.external.data.message.Message;
import im.crisp.client.internal.bus.MessageEventBus;
import im.crisp.client.internal.cache.CrispCache;
import im.crisp.client.internal.data.ChatMessage;
import im.crisp.client.internal.helpers.MessageUtils;
import im.crisp.client.internal.manager.CrispManager;
import im.crisp.client.internal.payload.AnimationPayload;
import im.crisp.client.internal.payload.AudioPayload;
import im.crisp.client.internal.payload.CarouselPayload;
import im.crisp.client.internal.payload.ContentPayload;
import im.crisp.client.internal.payload.FieldPayload;
import im.crisp.client.internal.payload.FilePayload;
import im.crisp.client.internal.payload.PickerPayload;
import im.crisp.client.internal.payload.TextPayload;

/**
 * The chat, shown by ChatActivity: the session's messages from CrispCache, refreshed as the
 * connection and MessageEventBus report them, and a text field whose send button sends a text
 * message through CrispManager.
 */
public final class ChatFragment extends Fragment implements MessageEventBus.Listener, EventsCallback {

    /**
     * Created in onCreateView; each refresh empties it and fills it again.
     */
    private ArrayAdapter<ChatMessage> messages;
    private EditText input;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.crisp_sdk_fragment_chat, container, false);
        messages = new ArrayAdapter<ChatMessage>(inflater.getContext(), android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1 inflates a TextView, so the cast holds. Its text is then
                // replaced by textOf instead of the message's toString.
                TextView row = (TextView) super.getView(position, convertView, parent);
                ChatMessage message = getItem(position);
                row.setText(textOf(message.getContent()));
                // The user's own messages align to the end and operator messages to the start.
                row.setGravity(message.isFromUser() ? Gravity.END : Gravity.START);
                return row;
            }
        };
        ((ListView) view.findViewById(R.id.crisp_sdk_fragment_messages)).setAdapter(messages);
        input = view.findViewById(R.id.crisp_sdk_compose_input_edittext);
        view.findViewById(R.id.crisp_sdk_send).setOnClickListener(v -> send());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        MessageEventBus.getInstance().addListener(this);
        Crisp.addCallback(this);
        showMessages();
    }

    @Override
    public void onStop() {
        // A bus update posted earlier but not yet run will not reach this fragment, because the
        // bus reads its listener list only when the task runs.
        Crisp.removeCallback(this);
        MessageEventBus.getInstance().removeListener(this);
        super.onStop();
    }

    private void send() {
        // Surrounding whitespace is dropped. A blank entry sends nothing and leaves the field as
        // typed.
        String text = input.getText().toString().trim();
        if (text.isEmpty()) return;
        CrispManager.getInstance().sendMessage(new TextPayload(text));
        input.setText("");
        // This shows whatever the cache holds right now; onMessageSent triggers another rebuild
        // later.
        showMessages();
    }

    private void showMessages() {
        messages.clear();
        // The whole cache is read on every refresh, so the cost grows with the number of messages
        // in the session.
        for (ChatMessage message : CrispCache.getInstance(getContext()).getMessages()) {
            if (!MessageUtils.isHidden(message)) messages.add(message);
        }
    }

    /**
     * Anything not matched above is treated as audio, so the content must be non-null and one of
     * the seven payload types.
     */
    private static String textOf(ContentPayload content) {
        if (content instanceof TextPayload) return ((TextPayload) content).getText();
        if (content instanceof FilePayload) return ((FilePayload) content).getName();
        if (content instanceof PickerPayload) return ((PickerPayload) content).getText();
        if (content instanceof FieldPayload) return ((FieldPayload) content).getText();
        if (content instanceof CarouselPayload) return ((CarouselPayload) content).getText();
        // String.valueOf turns a null URL into the text null instead of throwing.
        if (content instanceof AnimationPayload) return String.valueOf(((AnimationPayload) content).getUrl());
        return String.valueOf(((AudioPayload) content).getUrl());
    }

    @Override
    public void onMessageUpdated(ChatMessage message) {
        showMessages();
    }

    @Override
    public void onSessionLoaded(String sessionId) {
        // Every chat callback ignores its argument and rebuilds the list from the cache.
        showMessages();
    }

    @Override
    public void onMessageSent(Message message) {
        showMessages();
    }

    @Override
    public void onMessageReceived(Message message) {
        showMessages();
    }
}
