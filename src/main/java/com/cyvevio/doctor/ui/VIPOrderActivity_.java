package com.cyvevio.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvevio.doctor.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VIPOrderActivity_
        extends VIPOrderActivity
        implements HasViews, OnViewChangedListener {

    public static final String HEAD_URL_EXTRA = "headUrl";
    public static final String REALNAME_EXTRA = "realname";
    public static final String TYPE_EXTRA = "type";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.vip_order_lsit);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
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

    public static VIPOrderActivity_.IntentBuilder_ intent(Context context) {
        return new VIPOrderActivity_.IntentBuilder_(context);
    }

    public static VIPOrderActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new VIPOrderActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tv_realname = ((TextView) hasViews.findViewById(R.id.tv_realname));
        btn_recommend_doctor = ((Button) hasViews.findViewById(R.id.btn_recommend_doctor));
        btn_declined = ((Button) hasViews.findViewById(R.id.btn_declined));
        rb_t3 = ((RadioButton) hasViews.findViewById(R.id.rb_t3));
        btn_sure = ((Button) hasViews.findViewById(R.id.btn_sure));
        rb_t = ((RadioButton) hasViews.findViewById(R.id.rb_t));
        iv_headurl = ((ImageView) hasViews.findViewById(R.id.iv_headurl));
        btn_consultation_invite = ((Button) hasViews.findViewById(R.id.btn_consultation_invite));
        tv_back = ((TextView) hasViews.findViewById(R.id.tv_back));
        rb_t2 = ((RadioButton) hasViews.findViewById(R.id.rb_t2));
        {
            View view = hasViews.findViewById(R.id.tv_back);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VIPOrderActivity_.this.click(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_sure);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VIPOrderActivity_.this.click(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_declined);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VIPOrderActivity_.this.click(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_recommend_doctor);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VIPOrderActivity_.this.click(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_consultation_invite);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VIPOrderActivity_.this.click(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.rb_t);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VIPOrderActivity_.this.click(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.rb_t2);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VIPOrderActivity_.this.click(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.rb_t3);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VIPOrderActivity_.this.click(view);
                    }
                });
            }
        }
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("realname")) {
                realname = extras_.getString("realname");
            }
            if (extras_.containsKey("headUrl")) {
                headUrl = extras_.getInt("headUrl");
            }
            if (extras_.containsKey("type")) {
                type = extras_.getString("type");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<VIPOrderActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VIPOrderActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), VIPOrderActivity_.class);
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

        public VIPOrderActivity_.IntentBuilder_ realname(String realname) {
            return super.extra("realname", realname);
        }

        public VIPOrderActivity_.IntentBuilder_ headUrl(int headUrl) {
            return super.extra("headUrl", headUrl);
        }

        public VIPOrderActivity_.IntentBuilder_ type(String type) {
            return super.extra("type", type);
        }

    }

}
