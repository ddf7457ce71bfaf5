package com.cyvevio.doctor.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevio.doctor.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SystemSettingActivity_ extends SystemSettingActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.system_setting);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SystemSettingActivity_ .IntentBuilder_ intent(Context context) {
        return new SystemSettingActivity_ .IntentBuilder_(context);
    }

    public static SystemSettingActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new SystemSettingActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ll_book = ((LinearLayout) hasViews.findViewById(R.id.ll_book));
        ll_recommend = ((LinearLayout) hasViews.findViewById(R.id.ll_recommend));
        ll_interactive_info = ((LinearLayout) hasViews.findViewById(R.id.ll_interactive_info));
        ll_friend_requests = ((LinearLayout) hasViews.findViewById(R.id.ll_friend_requests));
        cb_shake = ((CheckBox) hasViews.findViewById(R.id.cb_shake));
        tv_system_setting = ((TextView) hasViews.findViewById(R.id.tv_system_setting));
        ll_daily_reminder = ((LinearLayout) hasViews.findViewById(R.id.ll_daily_reminder));
        cb_ring = ((CheckBox) hasViews.findViewById(R.id.cb_ring));
        ll_session_info = ((LinearLayout) hasViews.findViewById(R.id.ll_session_info));
        if (tv_system_setting!= null) {
            tv_system_setting.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SystemSettingActivity_.this.click(view);
                }

            }
            );
        }
        if (ll_session_info!= null) {
            ll_session_info.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SystemSettingActivity_.this.click(view);
                }

            }
            );
        }
        if (ll_friend_requests!= null) {
            ll_friend_requests.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SystemSettingActivity_.this.click(view);
                }

            }
            );
        }
        if (ll_book!= null) {
            ll_book.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SystemSettingActivity_.this.click(view);
                }

            }
            );
        }
        if (ll_recommend!= null) {
            ll_recommend.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SystemSettingActivity_.this.click(view);
                }

            }
            );
        }
        if (ll_daily_reminder!= null) {
            ll_daily_reminder.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SystemSettingActivity_.this.click(view);
                }

            }
            );
        }
        if (ll_interactive_info!= null) {
            ll_interactive_info.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SystemSettingActivity_.this.click(view);
                }

            }
            );
        }
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SystemSettingActivity_ .IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SystemSettingActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SystemSettingActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
