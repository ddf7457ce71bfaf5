package com.cyvevio.doctor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvevio.doctor.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyFilesEditActivity_ extends MyFilesEditActivity
        implements HasViews, OnViewChangedListener {

    public static final String IS_MODIFY_EXTRA = "isModify";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.my_files_edit);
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
    public void setContentView(android.view.View view,
                               android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(android.content.Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(
            android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public void onViewChanged(HasViews hasViews) {

        btn_edit = ((Button) hasViews.findViewById(R.id.btn_edit));
        et_practisingno = ((EditText) hasViews
                .findViewById(R.id.et_practisingno));
        et_honor = ((EditText) hasViews.findViewById(R.id.et_honor));
        et_realname = ((EditText) hasViews.findViewById(R.id.et_realname));
        btn_verify = (Button) hasViews.findViewById(R.id.btn_verify);
        et_jobtitle = (TextView) hasViews.findViewById(R.id.et_jobtitle);
        iv_practisingpic = (ImageView) hasViews
                .findViewById(R.id.iv_practisingpic);
        et_ability = (EditText) hasViews.findViewById(R.id.et_ability);
        tv_back = (TextView) hasViews.findViewById(R.id.tv_back);
        et_office = (TextView) hasViews.findViewById(R.id.et_office);
        et_hospital = (TextView) hasViews.findViewById(R.id.et_hospital);
        iv_headurl = (ImageView) hasViews.findViewById(R.id.iv_headurl);
        et_sex = (EditText) hasViews.findViewById(R.id.et_sex);
        et_credentialsNo = (EditText) hasViews
                .findViewById(R.id.et_credentialsNo);

        if (tv_back != null) {
            tv_back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MyFilesEditActivity_.this.click(view);
                }
            });
        }
        if (btn_verify != null) {
            btn_verify.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MyFilesEditActivity_.this.click(view);
                }
            });
        }

        if (iv_headurl != null) {
            iv_headurl.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MyFilesEditActivity_.this.click(view);
                }
            });
        }
        if (iv_practisingpic != null) {
            iv_practisingpic.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MyFilesEditActivity_.this.click(view);
                }
            });
        }
        if (btn_edit != null) {
            btn_edit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MyFilesEditActivity_.this.click(view);
                }
            });
        }
        if (et_sex != null) {
            et_sex.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MyFilesEditActivity_.this.click(view);
                }
            });
        }
        if (et_hospital != null) {
            et_hospital.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MyFilesEditActivity_.this.click(view);
                }
            });
        }
        if (et_office != null) {
            et_office.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MyFilesEditActivity_.this.click(view);
                }
            });
        }
        if (et_jobtitle != null) {
            et_jobtitle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MyFilesEditActivity_.this.click(view);
                }
            });
        }
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(IS_MODIFY_EXTRA)) {
                isModify = extras_.getBoolean(IS_MODIFY_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
            extends
            org.androidannotations.api.builder.ActivityIntentBuilder<MyFilesEditActivity_.IntentBuilder_> {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(android.content.Context context) {
            super(context, MyFilesEditActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MyFilesEditActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        public MyFilesEditActivity_.IntentBuilder_ isModify(boolean isModify) {
            return super.extra(IS_MODIFY_EXTRA, isModify);
        }
    }
}
