package com.cyvevio.doctor.ui;

import android.content.Context;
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

public final class CalendarActivity_
    extends CalendarActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.calendar);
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

    public static CalendarActivity_.IntentBuilder_ intent(Context context) {
        return new CalendarActivity_.IntentBuilder_(context);
    }

    public static CalendarActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CalendarActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tv_title = ((TextView) hasViews.findViewById(R.id.tv_title));
        ll_patient_select = ((LinearLayout) hasViews.findViewById(R.id.ll_patient_select));
        tv_back = ((TextView) hasViews.findViewById(R.id.tv_back));
        et_remark = ((EditText) hasViews.findViewById(R.id.et_remark));
        iv_add_title = ((ImageView) hasViews.findViewById(R.id.iv_add_title));
        tv_realname = ((TextView) hasViews.findViewById(R.id.tv_realname));
        cb_selector = ((CheckBox) hasViews.findViewById(R.id.cb_selector));
        ll_title = ((LinearLayout) hasViews.findViewById(R.id.ll_title));
        tv_week = ((TextView) hasViews.findViewById(R.id.tv_week));
        tv_partTime = ((TextView) hasViews.findViewById(R.id.tv_partTime));
        btn_complete = ((Button) hasViews.findViewById(R.id.btn_complete));
        tv_dateTime = ((TextView) hasViews.findViewById(R.id.tv_dateTime));
        if (tv_back!= null) {
            tv_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CalendarActivity_.this.click(view);
                }

            }
            );
        }
        if (tv_dateTime!= null) {
            tv_dateTime.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CalendarActivity_.this.click(view);
                }

            }
            );
        }
        if (tv_partTime!= null) {
            tv_partTime.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CalendarActivity_.this.click(view);
                }

            }
            );
        }
        if (btn_complete!= null) {
            btn_complete.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CalendarActivity_.this.click(view);
                }

            }
            );
        }
        if (cb_selector!= null) {
            cb_selector.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CalendarActivity_.this.click(view);
                }

            }
            );
        }
        if (iv_add_title!= null) {
            iv_add_title.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CalendarActivity_.this.click(view);
                }

            }
            );
        }
        if (ll_patient_select!= null) {
            ll_patient_select.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CalendarActivity_.this.click(view);
                }

            }
            );
        }
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CalendarActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CalendarActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CalendarActivity_.class);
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
