/*
 * Shows the user's message reminders as a list that pages by the id of the last loaded message.
 * Each request goes through MessageDao as type 100, and the reply comes back to responseListener.
 * That listener replaces the list when lastId is "0" (the first page) and appends to it otherwise.
 * The loading flag is set before a request and cleared in the type-100 success and error handlers,
 * so refresh, load-more and resume calls made while a request is pending send nothing. On the
 * first page, a numeric unread marker from the message cache is given to the adapter as the read
 * position, then cleared and announced on the EventBus.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvenix.bean.BaseBean;
import com.evvenix.custom.widget.WrapLinearLayoutManager;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.EmptyViewUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.MessageDetailBean;
import com.aldatro.bus.sns.bean.MessageListBean;
import com.aldatro.bus.sns.cache.CacheManager;
import com.aldatro.bus.sns.dao.MessageDao;
import com.aldatro.bus.sns.event.BusEvent;
import com.aldatro.bus.sns.ui.activity.CommentDetailActivity;
import com.aldatro.bus.sns.ui.activity.DynamicDetailActivity;
import com.aldatro.bus.sns.ui.activity.MyMessageActivity;
import com.aldatro.bus.sns.ui.activity.UserCenterActivity;
import com.aldatro.bus.sns.ui.adapter.NewMessageAdapter;
import com.aldatro.bus.sns.ui.listener.PlaybackControlListener;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractBaseFragment;
import com.aldatro.bus.sns.ui.view.pullToRefresh.AbstractRecyclerViewFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageListFragment extends AbstractRecyclerViewFragment {

    /**
     * Passed as the request tag to every MessageDao call and to its onDestroy, so requests and
     * cleanup share one key.
     */
    private static final String TAG = MessageListFragment.class.getSimpleName();

    private NewMessageAdapter adapter;
    /**
     * The same list instance is handed to the adapter on the first page, and later pages are
     * appended to it, so the adapter sees new rows after notifyDataSetChanged.
     */
    private List<MessageDetailBean> messages;

    private MessageDao messageRequest;

    /**
     * True from the moment setHeaderVisible sends a request until the type-100 success or error
     * handler runs; it keeps page requests from overlapping.
     */
    private boolean loading;

    private AdvertDataListener responseListener;

    private PlaybackControlListener itemListener;

    /**
     * Paging cursor: "0" asks for the first page; otherwise it holds the id of the last message
     * already listed.
     */
    private String lastId = "0";

    @Override
    public void onCreate(Bundle savedInstanceStat) {
        super.onCreate(savedInstanceStat);
        // initListeners must run before the DAO is created so that responseListener is non-null
        // when it is passed to setListener.
        initListeners();
        messageRequest = new MessageDao();
        messageRequest.setListener(responseListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String emptyText = "还没有消息提醒哟";
        setEmptyView(EmptyViewUtils.createEmptyView(getActivity(), R.drawable.empty_icon_8, emptyText));
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getActivity()));
    }

    @Override
    protected void loadData() {
        // The adapter receives itemListener, whose onSeekTo and onError bodies below open screens
        // for a row position.
        adapter = new NewMessageAdapter(itemListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setupCallback() {
        callback = new AbstractBaseFragment.PageCallback() {
            @Override
            public void onRefresh() {
                if (loading) {
                    return;
                }
                // Resetting the cursor makes the reply take the replace branch in onSuccess.
                lastId = "0";
                setHeaderVisible(false);
            }

            @Override
            public void onLoadMore() {
                // Load-more needs at least one loaded message to take the cursor from; with a null
                // or empty list nothing is requested. Example: loaded ids "50", "49", "48" set
                // lastId to "48".
                if (!loading && messages != null && messages.size() > 0) {
                    lastId = messages.get(messages.size() - 1).getId();
                    setHeaderVisible(false);
                }
            }

            @Override
            public void onRetry() {
                lastId = "0";
                setHeaderVisible(false);
            }
        };
    }

    @Override
    protected void initHints() {
        headerHint = getString(R.string.load_header_hint);
        loadMoreHint = getString(R.string.load_more_hint);
        loadMoreEmptyHint = getString(R.string.load_more_empty_hint);
        loadFailedHint = getString(R.string.load_failed_hint);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen reloads the first page unless a
        // request is still in flight.
        if (!loading) {
            lastId = "0";
        }
        // loadInitialData goes through setHeaderVisible, which ignores the call while loading is
        // true, so a pending request is never sent twice.
        loadInitialData();
    }

    @Override
    public void onDestroy() {
        if (messageRequest != null) {
            messageRequest.onDestroy(TAG);
        }
        super.onDestroy();
    }

    /**
     * Sends the message-list request with the current lastId unless one is already pending;
     * isDialog is passed straight to getMessageList.
     */
    private void setHeaderVisible(boolean isDialog) {
        if (!loading) {
            loading = true;
            messageRequest.getMessageList(100, TAG, lastId, isDialog);
        }
    }

    private void loadInitialData() {
        // An empty cached message value sends isDialog true; any non-empty value sends false.
        if (TextUtils.isEmpty(CacheManager.getInstance().getMessageCache().getMessage())){
            setHeaderVisible(true);
        } else {
            setHeaderVisible(false);
        }
    }

    /**
     * onSuccess and onError use this to decide whether a reply replaces the list or extends it.
     */
    protected boolean isFirstPage() {
        return "0".equals(lastId);
    }

    private void initListeners() {
        responseListener = new AdvertDataListener(){

            @Override
            public void onStart(int type) {
                switch (type) {
                    case 100:
                        // The loading view is shown only while nothing is listed yet, so a refresh
                        // over existing rows keeps them on screen.
                        if (messages == null || messages.size() == 0) {
                            showLoading();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSuccess(int type, BaseBean baseBean) {
                // Replies that arrive after the fragment is detached are ignored.
                if (!isAdded()) {
                    return;
                }
                switch (type) {
                    case 100:
                        loading = false;
                        MessageListBean bean = (MessageListBean) baseBean;
                        boolean isFirstPage = isFirstPage();
                        // A null bean, null data or empty data all report a completed load with no
                        // content and leave the list untouched.
                        if (bean == null || bean.getData() == null || bean.getData().size() == 0) {
                            onLoadComplete(isFirstPage, false);
                        } else {
                            onLoadComplete(isFirstPage, true);
                            if (isFirstPage) {
                                messages = bean.getData();
                                // Stays -1 when the cached value is empty or not a number.
                                // Example: cached "3" gives anchor 3, so the adapter gets read
                                // position 3, and because 3 > 0 the unread count is cleared and a
                                // BusEvent is posted. Cached "abc" throws NumberFormatException,
                                // the anchor stays -1 and nothing is cleared.
                                int anchor = -1;
                                String value = CacheManager.getInstance().getMessageCache().getMessage();
                                if (!TextUtils.isEmpty(value)) {
                                    try {
                                        anchor = Integer.valueOf(value);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                adapter.setMessages(messages);
                                adapter.setReadPosition(anchor);
                                adapter.notifyDataSetChanged();

                                // An anchor of 0 or -1 leaves the cached unread state as it was.
                                if (anchor > 0) {
                                    CacheManager.getInstance().getMessageCache().clearUnreadCount();
                                    EventBus.getDefault().post(new BusEvent());
                                }
                            } else {
                                // Appends the next page to the list the adapter already holds.
                                messages.addAll(bean.getData());
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(VolleyError volleyError, int type) {
                if (!isAdded()) {
                    return;
                }
                switch (type) {
                    case 100:
                        loading = false;
                        boolean isContentEmpty = true;
                        boolean isFirst = isFirstPage();
                        if (isFirst) {
                            // On a failed first page, rows that are still shown count as content,
                            // so the failure is reported with isContentEmpty false.
                            if (messages != null && messages.size() != 0) {
                                isContentEmpty = false;
                            }
                            // The failure hint is also shown through the host activity, but only
                            // when that host is MyMessageActivity.
                            if (getActivity() instanceof MyMessageActivity) {
                                ((MyMessageActivity) getActivity()).showMessage(getString(R.string.load_failed_hint));
                            }
                        }
                        onLoadFailed(isFirst, isContentEmpty);
                        break;
                    default:
                        break;
                }
            }
        };

        // Only onSeekTo and onError do any work; every other callback here is empty.
        itemListener = new PlaybackControlListener() {
            @Override
            public void onPrepared(int position) {

            }

            @Override
            public void onProgress(int it) {

            }

            @Override
            public void onCompletion(int it) {

            }

            @Override
            public void onBufferUpdate(int percent, int position, boolean isPrepared) {

            }

            @Override
            public void onSeekTo(int position) {

                // Positions outside the current list are ignored.
                if (messages == null || messages.size() == 0) {
                    return;
                }
                if (position < 0 || position >= messages.size()) {
                    return;
                }
                MessageDetailBean bean = messages.get(position);
                if (bean != null) {
                    String userId = bean.getFrom_user_id();
                    // Opens the sender's user center unless the sender id is empty or "0".
                    if (!TextUtils.isEmpty(userId) && !"0".equals(userId)) {
                        Bundle arg = new Bundle();
                        arg.putString("user_id", userId);
                        ActivityLauncher.startActivity(getActivity(), UserCenterActivity.class, arg);
                    }
                }
            }

            @Override
            public void onSizeChanged(int width, int height) {

            }

            @Override
            public void onReset() {

            }

            @Override
            public void onError(int position) {
                if (messages == null || messages.size() == 0) {
                    return;
                }
                if (position < 0 || position >= messages.size()) {
                    return;
                }
                MessageDetailBean bean = messages.get(position);

                if (bean != null) {
                    // to_type "1" opens the dynamic detail screen with to_id as content_id. "2"
                    // opens comment detail for the parent comment, but only when the parent id is
                    // set and not "0". Any other type opens nothing.
                    String type = bean.getTo_type();
                    Bundle arg = new Bundle();
                    arg.putString("content_id", bean.getTo_id());
                    if ("1".equals(type)) {
                        ActivityLauncher.startActivity(getActivity(), DynamicDetailActivity.class, arg);
                    } else if ("2".equals(type)) {
                        String parentId = bean.getTo_parent_id();
                        if (!TextUtils.isEmpty(parentId) && !"0".equals(parentId)) {
                            arg.putString(CommentDetailFragment.getCommentIdKey(), parentId);
                            arg.putBoolean("from_comment", true);
                            ActivityLauncher.startActivity(getActivity(), CommentDetailActivity.class, arg);
                        }
                    }
                }
            }

            @Override
            public void onFullScreenChange(int position, boolean isFull) {

            }

            @Override
            public void onStateChanged(int playState) {

            }

            @Override
            public void onViewLayout(View view, int width, int height) {

            }

            @Override
            public void onViewAttached(View view, int position) {

            }
        };
    }


}
