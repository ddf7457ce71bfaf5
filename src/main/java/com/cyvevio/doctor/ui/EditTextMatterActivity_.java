package com.cyvevio.doctor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevio.doctor.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditTextMatterActivity_
    extends EditTextMatterActivity
    implements HasViews, OnViewChangedListener
{

    public final static String REMARK_STR_EXTRA = "remarkStr";
    public final static String PART_TIME_STR_EXTRA = "partTimeStr";
    public final static String IS_MODIFY_EXTRA = "isModify";
    public final static String PERIOD_TYPE_EXTRA = "periodType";
    public final static String REMIND_ME_EXTRA = "remindMe";
    public final static String UID_EXTRA = "uid";
    public final static String TIMES_STR_EXTRA = "timesStr";
    public final static String SCHEDULE_ID_STR_EXTRA = "scheduleIdStr";
    public final static String TITLE_STR_EXTRA = "titleStr";
    public final static String REMIND_STR_EXTRA = "remindStr";
    public final static String DATE_TIME_STR_EXTRA = "dateTimeStr";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.edittext_matter);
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

    public static EditTextMatterActivity_ .IntentBuilder_ intent(Context context) {
        return new EditTextMatterActivity_ .IntentBuilder_(context);
    }

    public static EditTextMatterActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new EditTextMatterActivity_ .IntentBuilder_(supportFragment);
    }

    public void onViewChanged(HasViews hasViews) {
        tv_partTime = ((TextView)hasViews.findViewById(R.id.tv_partTime));
        ll_title = ((LinearLayout) hasViews.findViewById(R.id.ll_title));
        ll_dateTime = ((LinearLayout) hasViews.findViewById(R.id.ll_dateTime));
        btn_reply = ((Button) hasViews.findViewById(R.id.btn_reply));
       tv_dateTime = ((TextView) hasViews.findViewById(R.id.tv_dateTime));
        ll_times = ((LinearLayout) hasViews.findViewById(R.id.ll_times));
        ll_partTime = ((LinearLayout) hasViews.findViewById(R.id.ll_partTime));
        btn_complete = ((Button) hasViews.findViewById(R.id.btn_complete));
        et_times = ((EditText) hasViews.findViewById(R.id.et_times));
        cb_selector = ((CheckBox) hasViews.findViewById(R.id.cb_selector));
        iv_add_title = ((ImageView)hasViews.findViewById(R.id.iv_add_title));
        et_remark = ((EditText) hasViews.findViewById(R.id.et_remark));
        tv_title = ((TextView) hasViews.findViewById(R.id.tv_title));
        tv_date_type = ((TextView) hasViews.findViewById(R.id.tv_date_type));
        tv_week = ((TextView) hasViews.findViewById(R.id.tv_week));
        tv_weeks = ((TextView) hasViews.findViewById(R.id.tv_weeks));
        tv_back = ((TextView) hasViews.findViewById(R.id.tv_back));
        ll_week = ((LinearLayout) hasViews.findViewById(R.id.ll_week));
        if (tv_back!= null) {
            tv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click(view);
                }
            });
        }
        if (ll_title!= null) {
            ll_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click(view);
                }
            });
        }
        if (ll_dateTime!= null) {
            ll_dateTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click(view);
                }
            });
        }
        if (ll_partTime!= null) {
            ll_partTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click(view);
                }
            });
        }
        if (cb_selector!= null) {
            cb_selector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click(view);
                }
            });
        }
        if (btn_complete!= null) {
            btn_complete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click(view);
                }
            });
        }
        if (ll_week != null) {
            ll_week.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click(view);
                }
            });
        }
        if (btn_reply!= null) {
            btn_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    click(view);
                }
            });
        }
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(REMARK_STR_EXTRA)) {
                remarkStr = ((String) extras_.getString(REMARK_STR_EXTRA));
            }
            if (extras_.containsKey(PART_TIME_STR_EXTRA)) {
                partTimeStr = ((String) extras_.getString(PART_TIME_STR_EXTRA));
            }
            if (extras_.containsKey(IS_MODIFY_EXTRA)) {
                isModify = ((boolean) extras_.getBoolean(IS_MODIFY_EXTRA));
            }
            if (extras_.containsKey(PERIOD_TYPE_EXTRA)) {
                periodType = ((String) extras_.getString(PERIOD_TYPE_EXTRA));
            }
            if (extras_.containsKey(REMIND_ME_EXTRA)) {
                remindMe = ((boolean) extras_.getBoolean(REMIND_ME_EXTRA));
            }
            if (extras_.containsKey(UID_EXTRA)) {
                uid = ((int) extras_.getInt(UID_EXTRA));
            }
            if (extras_.containsKey(TIMES_STR_EXTRA)) {
                timesStr = ((int) extras_.getInt(TIMES_STR_EXTRA));
            }
            if (extras_.containsKey(SCHEDULE_ID_STR_EXTRA)) {
                scheduleIdStr = ((int) extras_.getInt(SCHEDULE_ID_STR_EXTRA));
            }
            if (extras_.containsKey(TITLE_STR_EXTRA)) {
                titleStr = ((String) extras_.getString(TITLE_STR_EXTRA));
            }
           if (extras_.containsKey(REMIND_STR_EXTRA)) {
                remindStr = ((boolean) extras_.getBoolean(REMIND_STR_EXTRA));
            }
            if (extras_.containsKey(DATE_TIME_STR_EXTRA)) {
                dateTimeStr = ((String) extras_.getString(DATE_TIME_STR_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<EditTextMatterActivity_ .IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditTextMatterActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), EditTextMatterActivity_ .class);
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

        public EditTextMatterActivity_ .IntentBuilder_ remarkStr(String remarkStr) {
            return super.extra("remarkStr", remarkStr);
        }

        public EditTextMatterActivity_ .IntentBuilder_ partTimeStr(String partTimeStr) {
            return super.extra("partTimeStr", partTimeStr);
        }

        public EditTextMatterActivity_ .IntentBuilder_ isModify(boolean isModify) {
            return super.extra("isModify", isModify);
        }

        public EditTextMatterActivity_ .IntentBuilder_ periodType(String periodType) {
            return super.extra("periodType", periodType);
        }

        public EditTextMatterActivity_ .IntentBuilder_ remindMe(boolean remindMe) {
            return super.extra("remindMe", remindMe);
        }

        public EditTextMatterActivity_ .IntentBuilder_ uid(int uid) {
            return super.extra("uid", uid);
        }

        public EditTextMatterActivity_ .IntentBuilder_ timesStr(int timesStr) {
            return super.extra("timesStr", timesStr);
        }

        public EditTextMatterActivity_ .IntentBuilder_ scheduleIdStr(int scheduleIdStr) {
            return super.extra("scheduleIdStr", scheduleIdStr);
        }

        public EditTextMatterActivity_ .IntentBuilder_ titleStr(String titleStr) {
            return super.extra("titleStr", titleStr);
        }

        public EditTextMatterActivity_ .IntentBuilder_ remindStr(boolean remindStr) {
            return super.extra("remindStr", remindStr);
        }

        public EditTextMatterActivity_ .IntentBuilder_ dateTimeStr(String dateTimeStr) {
            return super.extra("dateTimeStr", dateTimeStr);
        }

    }

}
