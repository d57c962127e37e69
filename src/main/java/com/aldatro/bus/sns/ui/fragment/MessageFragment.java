/*
 * A titled container tab that hides its back and settings buttons and hosts a MessageListFragment
 * in a child container, passing on hidden and shown changes to it.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvenix.ui.BaseFragment;
import com.aldatro.bus.sns.R;

public class MessageFragment extends BaseFragment {
    private MessageListFragment messageListFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.user_title)).setText("评论提醒");

        view.findViewById(R.id.user_back).setVisibility(View.GONE);
        view.findViewById(R.id.user_setting).setVisibility(View.GONE);

        // An existing child is looked up first so that, after recreation, the restored list
        // fragment is reused rather than a second one being added.
        messageListFragment = (MessageListFragment) getChildFragmentManager().findFragmentById(R.id.message_container);
        if (messageListFragment == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            messageListFragment = new MessageListFragment();
            ft.add(R.id.message_container, messageListFragment);
            ft.commit();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged reaches only the fragment whose hidden state changed, so it is passed on
        // to the child once the child is added.
        if (messageListFragment != null && messageListFragment.isAdded()) {
            messageListFragment.onHiddenChanged(hidden);
        }
    }
}
