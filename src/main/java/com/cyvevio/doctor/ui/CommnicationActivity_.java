package com.cyvevio.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvevio.doctor.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommnicationActivity_
    extends CommnicationActivity
    implements HasViews, OnViewChangedListener
{

    public final static String GROUP_NAME_EXTRA = "groupName";
    public final static String IS_GROUP_EXTRA = "isGroup";
    public final static String UID_EXTRA = "uid";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.communicate_patient);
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

    public static CommnicationActivity_.IntentBuilder_ intent(Context context) {
        return new CommnicationActivity_.IntentBuilder_(context);
    }

    public static CommnicationActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CommnicationActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        iv_quick_reply = ((ImageView) hasViews.findViewById(R.id.iv_quick_reply));
        rl_emo = ((RelativeLayout) hasViews.findViewById(R.id.rl_emo));
        btn_send = ((Button) hasViews.findViewById(R.id.btn_send));
        lv_commnication = ((ListView) hasViews.findViewById(R.id.lv_commnication));
        recordingContainer = ((RelativeLayout) hasViews.findViewById(R.id.recording_container));
        ll_emo_point = ((LinearLayout) hasViews.findViewById(R.id.ll_emo_point));
        iv_voice = ((ImageView) hasViews.findViewById(R.id.iv_voice));
        btn_press_to_speak = ((LinearLayout) hasViews.findViewById(R.id.btn_press_to_speak));
        iv_pic = ((ImageView) hasViews.findViewById(R.id.iv_pic));
        tv_medical_records = ((TextView) hasViews.findViewById(R.id.tv_medical_records));
        tv_patient_name = ((TextView) hasViews.findViewById(R.id.tv_patient_name));
        iv_takephoto = ((ImageView) hasViews.findViewById(R.id.iv_takephoto));
        vp_emo = ((ViewPager) hasViews.findViewById(R.id.vp_emo));
        iv_menu = ((ImageView) hasViews.findViewById(R.id.iv_menu));
        et_content = ((EditText) hasViews.findViewById(R.id.et_content));
        mic_image = ((ImageView) hasViews.findViewById(R.id.mic_image));
        tv_back = ((TextView) hasViews.findViewById(R.id.tv_back));
        ll_menu = ((LinearLayout) hasViews.findViewById(R.id.ll_menu));
        if (iv_menu != null) {
            iv_menu.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CommnicationActivity_.this.click(view);
                }

            }
            );
        }
        if (tv_back != null) {
            tv_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CommnicationActivity_.this.click(view);
                }

            }
            );
        }
        if (iv_quick_reply != null) {
            iv_quick_reply.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CommnicationActivity_.this.click(view);
                }

            }
            );
        }
        if (iv_pic != null) {
            iv_pic.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CommnicationActivity_.this.click(view);
                }

            }
            );
        }
        if (iv_takephoto != null) {
            iv_takephoto.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CommnicationActivity_.this.click(view);
                }

            }
            );
        }
        if (btn_send != null) {
            btn_send.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CommnicationActivity_.this.click(view);
                }

            }
            );
        }
        View view = hasViews.findViewById(R.id.iv_emo);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CommnicationActivity_.this.click(view);
                }

            }
            );
        }
        if (iv_voice != null) {
            iv_voice.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CommnicationActivity_.this.click(view);
                }

            }
            );
        }
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(UID_EXTRA)) {
                uid = extras_.getString(UID_EXTRA);
            }
            if (extras_.containsKey(GROUP_NAME_EXTRA)) {
                groupName = extras_.getString(GROUP_NAME_EXTRA);
            }
            if (extras_.containsKey(IS_GROUP_EXTRA)) {
                isGroup = extras_.getBoolean(IS_GROUP_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CommnicationActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CommnicationActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CommnicationActivity_.class);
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

        public CommnicationActivity_.IntentBuilder_ uid(String uid) {
            return super.extra(CommnicationActivity_.UID_EXTRA, uid);
        }

        public CommnicationActivity_.IntentBuilder_ groupName(String groupName) {
            return super.extra(CommnicationActivity_.GROUP_NAME_EXTRA, groupName);
        }

        public CommnicationActivity_.IntentBuilder_ isGroup(boolean isGroup) {
            return super.extra(CommnicationActivity_.IS_GROUP_EXTRA, isGroup);
        }

    }

}
