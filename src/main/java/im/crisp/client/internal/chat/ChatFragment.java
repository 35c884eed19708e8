package im.crisp.client.internal.chat;

import androidx.fragment.app.Fragment;

/**
 * The chat, shown by ChatActivity.
 */
public final class ChatFragment extends Fragment {
}
