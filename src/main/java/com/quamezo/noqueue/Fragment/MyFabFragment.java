/*
 * Builds a bottom-sheet dialog on the AAH_FabulousFragment library whose pager pages host
 * quick-action, late, cancel and missed-call panels inside a flex box. setupDialog inflates the
 * sheet, opens the local "NoQueue" SQLite database, attaches the pager adapter, and passes the
 * library its views and the host's callbacks before calling super.setupDialog. For each requested
 * position, instantiateItem picks a layout and hands it to inflateLayoutWithFilters, which applies
 * fonts, wires listeners and adds the panel to the page. The action handlers close the sheet with
 * closeFilter and forward the work to methods on the hosting activity, which must be a
 * DashBoardActivity and also implement the library's Callbacks.
 */
package com.quamezo.noqueue.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;
import com.quamezo.noqueue.BackGround.SmoothCheckBox;
import com.quamezo.noqueue.DashBoardActivity;
import com.quamezo.noqueue.Model.Global;
import com.quamezo.noqueue.R;
import com.google.android.flexbox.FlexboxLayout;

public class MyFabFragment extends AAH_FabulousFragment {

    TabLayout tabs_types;
    private DisplayMetrics metrics;
    /**
     * Opened in setupDialog and read only by the "Missed Calls" branch when that page is built.
     */
    SQLiteDatabase mydatabase;
    SectionsPagerAdapter mAdapter;
    ImageButton imgbtn_refresh;
    ImageButton imgbtn_apply;
    /**
     * Shared app-wide instance; getUrl supplies the base that the late and cancel request URLs are
     * appended to.
     */
    Global global = Global.getInstance();
    public static MyFabFragment newInstance() {
        return new MyFabFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), com.quamezo.noqueue.R.layout.filter_view, null);
        // Opened before the adapter is attached, so the database is ready when a page that queries
        // it is instantiated.
        mydatabase = getActivity().openOrCreateDatabase("NoQueue", Context.MODE_PRIVATE, null);
        RelativeLayout rl_content = (RelativeLayout) contentView.findViewById(com.quamezo.noqueue.R.id.rl_content);
        LinearLayout ll_buttons = (LinearLayout) contentView.findViewById(com.quamezo.noqueue.R.id.ll_buttons);
        imgbtn_refresh = (ImageButton) contentView.findViewById(com.quamezo.noqueue.R.id.imgbtn_refresh);
        imgbtn_apply = (ImageButton) contentView.findViewById(R.id.imgbtn_apply);
        ViewPager vp_types = (ViewPager) contentView.findViewById(com.quamezo.noqueue.R.id.vp_types);
        tabs_types = (TabLayout) contentView.findViewById(com.quamezo.noqueue.R.id.tabs_types);
        // The row holding the apply and refresh buttons starts hidden, yet it is still passed to
        // setViewgroupStatic below.
        ll_buttons.setVisibility(View.GONE);

        imgbtn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        imgbtn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mAdapter = new SectionsPagerAdapter();
        vp_types.setOffscreenPageLimit(1);
        vp_types.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Tabs are created from getPageTitle, one for each page the adapter reports.
        tabs_types.setupWithViewPager(vp_types);
        setAnimationDuration(600);
        setPeekHeight(400);
        // The cast requires the hosting activity to implement AAH_FabulousFragment.Callbacks; any
        // other host throws ClassCastException here.
        setCallbacks((Callbacks) getActivity());
        setViewgroupStatic(ll_buttons);
        setViewPager(vp_types);
        setViewMain(rl_content);
        setMainContentView(contentView);
        // super.setupDialog runs after every setter above, so the library already holds the
        // content view, pager, main view and static group when it builds the sheet.
        super.setupDialog(dialog, style);
    }

    public class SectionsPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated with collection as its parent for layout parameters but not attached,
            // because addView below attaches it.
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.view_filters_sorters, collection, false);
            FlexboxLayout fbl = (FlexboxLayout) layout.findViewById(com.quamezo.noqueue.R.id.fbl);
            // Positions 0 to 3 map to the same strings as getPageTitle; inflateLayoutWithFilters
            // dispatches on these exact strings.
            switch (position) {
                case 0:
                    // The panel is inflated without a parent so it can be added to the flex box
                    // after its listeners are set.
                    inflateLayoutWithFilters("Quick Action", fbl, getActivity().getLayoutInflater().inflate(R.layout.message_category_doctor, null));
                    break;
                case 1:
                    inflateLayoutWithFilters("Late", fbl, getActivity().getLayoutInflater().inflate(R.layout.alert_late_dialog, null));
                    break;
                case 2:
                    inflateLayoutWithFilters("Cancel", fbl, getActivity().getLayoutInflater().inflate(R.layout.alert_cancel_appointment, null));
                    break;
                case 3:
                    inflateLayoutWithFilters("Missed Calls", fbl, getActivity().getLayoutInflater().inflate(R.layout.alert_misscal, null));
                    break;
            }
            collection.addView(layout);
            // The layout itself is returned as the page key, which is what lets isViewFromObject
            // match by identity.
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            // With a count of 1 the pager requests only position 0, so only the Quick Action page
            // and tab are built; cases 1 to 3 here and in getPageTitle run only with a higher
            // count.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 to 3 matches no case and keeps the empty title.
            String title = "";
            switch (position) {
                case 0:
                    title = "Quick Action";
                    break;
                case 1:
                    title = "Late";
                    break;
                case 2:
                    title = "Cancel";
                    break;
                case 3:
                    title = "Missed Calls";
                    break;
            }
            return title;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Looks up the panel's widgets for the given category, applies the roboto_light font and sets
     * listeners. The view is added to fbl for every category string, including one that matches no
     * case, in which case nothing is wired.
     */
    private void inflateLayoutWithFilters(String filter_category, FlexboxLayout fbl, final View view) {

        switch (filter_category) {
            case "Quick Action": {
                LinearLayout Relative_late = (LinearLayout) view.findViewById(R.id.Relative_late);
                LinearLayout Relative_Cancel = (LinearLayout) view.findViewById(R.id.Relative_Cancel);
                LinearLayout Relative_Accept = (LinearLayout) view.findViewById(R.id.Relative_Accept);
                final ImageView Cancel = (ImageView) view.findViewById(R.id.Cancel);
                // Font setup is wrapped so that a missing asset or view leaves default fonts
                // instead of aborting the page; the exception is discarded.
                try {
                    TextView Font_Choose = (TextView) view.findViewById(R.id.Font_Choose);
                    TextView illlate = (TextView) view.findViewById(R.id.illlate);
                    TextView Font_Late = (TextView) view.findViewById(R.id.Font_Late);
                    TextView illcancel = (TextView) view.findViewById(R.id.illcancel);
                    TextView Font_Cancel = (TextView) view.findViewById(R.id.Font_Cancel);
                    TextView illAccept = (TextView) view.findViewById(R.id.illAccept);
                    TextView Font_Accept = (TextView) view.findViewById(R.id.Font_Accept);
                    Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "roboto_light.ttf");
                    illlate.setTypeface(font);
                    Font_Choose.setTypeface(font);
                    Font_Late.setTypeface(font);
                    illcancel.setTypeface(font);
                    Font_Cancel.setTypeface(font);
                    illAccept.setTypeface(font);
                    Font_Accept.setTypeface(font);
                } catch (Exception ex) { }
                // The close icon only dismisses the sheet.
                Cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeFilter(new Object());
                    }
                });
                Relative_Cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    // Each quick action closes the sheet first and then asks DashBoardActivity to
                    // show its matching dialog with the DialogAnimation_2 style.
                    closeFilter(new Object());
                        ((DashBoardActivity) getActivity()).CancelDialog(R.style.DialogAnimation_2);
                    }
                });
                Relative_late.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    closeFilter(new Object());
                      ((DashBoardActivity) getActivity()).LateDialog(R.style.DialogAnimation_2);
                    }
                });
                Relative_Accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    closeFilter(new Object());
                        ((DashBoardActivity) getActivity()).AcceptDialog(R.style.DialogAnimation_2);
                    }
                });
                break;
            }
            case "Late": {
                final Button btn15mins = (Button) view.findViewById(R.id.btn15mins);
                final Button btn30mins = (Button) view.findViewById(R.id.btn30mins);
                final Button btn45mins = (Button) view.findViewById(R.id.btn45mins);
                final Button btn1hour = (Button) view.findViewById(R.id.btn1hour);
                final Button btn2hours = (Button) view.findViewById(R.id.btn2hours);
                final Button BtnLateAppt = (Button) view.findViewById(R.id.BtnLateAppt);
                final EditText Edt_LateMsg = (EditText) view.findViewById(R.id.Edt_LateMsg);
                //Font Setup
                try {
                Typeface font = Typeface.createFromAsset(getActivity().getAssets(),"roboto_light.ttf");
                btn15mins.setTypeface(font);
                btn30mins.setTypeface(font);
                btn45mins.setTypeface(font);
                btn1hour.setTypeface(font);
                btn2hours.setTypeface(font);
                BtnLateAppt.setTypeface(font);
                Edt_LateMsg.setTypeface(font);
                }catch (Exception ex){}

                BtnLateAppt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // After "+91" is removed and the result trimmed, the text must exceed 8
                        // characters: the 15-minute preset passes, while "+91 12345" becomes
                        // "12345" (5 characters) and triggers the toast. The URL is built from the
                        // untrimmed text.
                        String value = Edt_LateMsg.getText().toString().replace("+91","").trim();
                        if (value.length()>8){
                            // The only encoding is replacing spaces with underscores, so the
                            // preset "late by  15" becomes "late_by__15"; the URL goes to
                            // ExcecuteFromFragment tagged "walkin".
                            String Url = global.getUrl()+ "AppointmentCancel?Status=Late&Message="+Edt_LateMsg.getText().toString().replace(" ", "_");
                            ((DashBoardActivity) getActivity()).ExcecuteFromFragment(Url,"walkin");
                        }else{
                            Toast.makeText(getActivity(),"Please Enter Valid Message ", Toast.LENGTH_SHORT).show();
                        }
                        // The sheet closes whether or not a request was sent.
                        closeFilter(new Object());
                    }
                });
                // Preset buttons only fill the message field; sending still needs BtnLateAppt.
                btn15mins.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    Edt_LateMsg.setText("Doctor will be late by  15 minutes");
                    }
                });
                btn30mins.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Edt_LateMsg.setText("Doctor will be late by  30 minutes");
                    }
                });
                btn45mins.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Edt_LateMsg.setText("Doctor will be late by  45 minutes");
                    }
                });
                btn1hour.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Edt_LateMsg.setText("Doctor will be late by  1 hours");
                    }
                });
                btn2hours.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Edt_LateMsg.setText("Doctor will be late by  2 hours");
                    }
                });
                break;
            }
            case "Cancel": {
                Button BtnCancelAppt = (Button) view.findViewById(R.id.BtnCancelAppt);
                final TextView DefaultText = (TextView) view.findViewById(R.id.DefaultText);
                TextView cancelDialogText = (TextView) view.findViewById(R.id.CancelDialog);
                final SmoothCheckBox CheckBoxs  = (SmoothCheckBox) view.findViewById(R.id.CheckBox);
                final EditText Edt_CancelMsg = (EditText) view.findViewById(R.id.Edt_CancelMsg);
                try {
                Typeface font = Typeface.createFromAsset(getActivity().getAssets(),"roboto_light.ttf");
                BtnCancelAppt.setTypeface(font);
                Edt_CancelMsg.setTypeface(font);
                }catch (Exception ex){}
                // Checking copies DefaultText into the message, and unchecking clears the field,
                // which also removes anything typed since.
                CheckBoxs.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                        if (isChecked){
                            Edt_CancelMsg.setText(DefaultText.getText().toString());
                        }else{
                            Edt_CancelMsg.setText("");
                        }
                    }
                });
                BtnCancelAppt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any non-blank text is accepted here, unlike the length check in the late
                        // branch.
                        String value = Edt_CancelMsg.getText().toString().trim();
                        if (value.length()>0){
                            // The same space-to-underscore encoding and "walkin" tag are used as
                            // in the late branch, but with Status=Cancel.
                            String Url = global.getUrl()+ "AppointmentCancel?Status=Cancel&Message="+Edt_CancelMsg.getText().toString().replace(" ", "_");
                            ((DashBoardActivity) getActivity()).ExcecuteFromFragment(Url,"walkin");
                        }else{
                            Toast.makeText(getActivity(),"Please Enter Message", Toast.LENGTH_SHORT).show();
                        }
                    closeFilter(new Object());
                    }
                });
                break;
            }
            case "Missed Calls": {
                Cursor resultSet;
                // IsActive stays null when the query returns no row or throws.
                Boolean IsActive = null;
                try {
                    String sql = "SELECT BusinessName,DomainName,AcceptAppointment FROM Users";
                    resultSet = mydatabase.rawQuery(sql, null);
                    if (resultSet.moveToFirst()) {
                        // Only the first row's AcceptAppointment column (index 2) is read: "0"
                        // maps to true, and any other value maps to false.
                        IsActive = resultSet.getString(2).equals("0") ? true : false;
                    }
                    resultSet.close();
                } catch (Exception e) {
                    // A query failure is shown as a toast with the exception message, and the
                    // panel is still built.
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                SwitchCompat switch_accept = (SwitchCompat) view.findViewById(R.id.switch_accept);
                TextView Font_Text = (TextView) view.findViewById(R.id.Font_Text);
                TextView Font_Text1 = (TextView) view.findViewById(R.id.Font_Text1);
                Font_Text1.setBackgroundColor(Color.WHITE);
                try {
                    Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "roboto_light.ttf");
                    Font_Text.setTypeface(font);
                }catch (Exception ex){

                }
                // No stored user row leaves IsActive unset; show the switch as off then
                switch_accept.setChecked(IsActive != null && IsActive);
                switch_accept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        try {
                            // The written value is the inverse of the switch: checked stores 0 and
                            // unchecked stores 1, matching the read above, where "0" turns the
                            // switch on. The WHERE clause compares DomainName with the literal
                            // "domain", and the statement goes to ExcecuteFromFragment tagged
                            // "Accept".
                            String Query = "UPDATE Users SET AcceptAppointment = '" + (isChecked==false ? 1:0) + "' " +
                                    "WHERE DomainName" + " ='" + "domain" + "'";
                            ((DashBoardActivity) getActivity()).ExcecuteFromFragment(Query.toString(),"Accept");
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "Failed To Update", Toast.LENGTH_SHORT).show();
                        }
                        // Every toggle closes the sheet, including one where building or sending
                        // the update failed.
                        closeFilter(new Object());
                    }
                });
                break;
            }

        }
        // The panel is added only after its listeners are wired, so it is interactive as soon as
        // it appears in the flex box.
        fbl.addView(view);
    }
}
