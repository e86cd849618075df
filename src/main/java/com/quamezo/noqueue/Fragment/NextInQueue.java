/*
 * Shows the pending appointments of a queue, other than the one being served, as a tappable list.
 * onCreateView inflates the layout and reads the "Type", "Output" and "Current" arguments. Only
 * when Type is "Next" does it pass the Output JSON text to GetDataTo, which turns each
 * "Pendinglist" entry into a TokenDto and binds the list through MobileArrayAdapter. Tapping a row
 * opens TimelineActivity for that person and finishes the host. An empty pending list or a null
 * response returns to DashBoardActivity instead, and the host activity must be a Token, since
 * messages go through its showSnack.
 */
package com.quamezo.noqueue.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quamezo.noqueue.DashBoardActivity;
import com.quamezo.noqueue.Model.UserDetails;
import com.quamezo.noqueue.R;
import com.quamezo.noqueue.Timeline.TimelineActivity;
import com.quamezo.noqueue.Token;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NextInQueue extends Fragment {
    ListView ListOfQueues;
    /**
     * Rebuilt from scratch on each GetDataTo call that gets a non-null result, and null until
     * then.
     */
    ArrayList<TokenDto> TokendtoArrayList;
    String Type = "";
    /**
     * Set from the "Current" argument: the DailyAppointmentId of the appointment being served,
     * which is left out of the list.
     */
    String Current = "";
    /**
     * Shared singleton; only its domain name is read here, when a row is tapped.
     */
    UserDetails Userdetails = UserDetails.getInstance();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_next_queue, container, false);
        ListOfQueues = (ListView) view.findViewById(R.id.ListOfQueues);
        Bundle bundle = getArguments();
        if (bundle != null) {
            Type = bundle.getString("Type");
            String Output = bundle.getString("Output");
            Current = bundle.getString("Current");
            // Only "Next" fills the list; any other Type leaves it empty.
            if (Type.equals("Next")) {
                GetDataTo(Output);
            }
        }
        return view;
    }

    /**
     * Result is the raw JSON response text. The adapter is set only after the whole loop succeeds,
     * so a parse failure partway shows none of the rows already built.
     */
    public void GetDataTo(String Result) {
        if (Result != null) {
            TokendtoArrayList = new ArrayList<>();
            try {
                JSONObject jsonObj = new JSONObject(Result);
                // getJSONArray and each getString throw JSONException when a key is missing, which
                // lands in the catch below and shows the failure snack, so every listed key must
                // be present in every entry.
                JSONArray pendingList = jsonObj.getJSONArray("Pendinglist");
                if (pendingList.length() > 0) {
                    for (int i = 0; i < pendingList.length(); i++) {
                        JSONObject appointment = pendingList.getJSONObject(i);
                        String AppointmentStatus = appointment.getString("AppointmentStatus");
                        String Appid = appointment.getString("Appid");
                        String DailyAppointmentId = appointment.getString("DailyAppointmentId");
                        String RegisterName = appointment.getString("RegisterName");
                        String StartTime = appointment.getString("StartTime");
                        String EndTime = appointment.getString("EndTime");
                        String MobileNumber = appointment.getString("MobileNumber");
                        String TimeTaken = appointment.getString("TimeTaken");
                        TokenDto tokenDto = new TokenDto();
                        tokenDto.TokenNo = DailyAppointmentId;
                        tokenDto.patentname = RegisterName;
                        // Example: StartTime "10:00" and EndTime "10:15" give "10:00 - 10:15".
                        tokenDto.Time = StartTime + " - " + EndTime;
                        tokenDto.Registered_num = MobileNumber;
                        tokenDto.AppID = Appid;
                        // Example: entries with ids "5", "6" and "7" and Current "6" list only 5
                        // and 7. If every entry matches, an empty list is bound rather than going
                        // back to the dashboard.
                        if (!Current.equals(DailyAppointmentId))
                            TokendtoArrayList.add(tokenDto);
                    }
                    ListOfQueues.setAdapter(new MobileArrayAdapter(getActivity(), TokendtoArrayList));
                } else {
                    ((Token) getActivity()).showSnack(false, getResources().getString(R.string.NoMoreAppointments));
                    startActivity(new Intent(getActivity(), DashBoardActivity.class));
                    getActivity().finish();
                }
            } catch (Exception e) {
                ((Token) getActivity()).showSnack(false, getResources().getString(R.string.FailedToProcessTheRequest));
            }

        } else {
            startActivity(new Intent(getActivity(), DashBoardActivity.class));
            getActivity().finish();
            ((Token) getActivity()).showSnack(false, getResources().getString(R.string.FailedToGetResponse));
        }
    }

    /**
     * Inner, not static, so getView can use the fragment's getActivity, startActivity and
     * Userdetails.
     */
    public class MobileArrayAdapter extends ArrayAdapter<TokenDto> {
        private final Context context;
        private ArrayList<TokenDto> TokendtoArrayList;

        public MobileArrayAdapter(Context context, ArrayList<TokenDto> TokendtoArrayList) {
            super(context, R.layout.item_next_inqueue, TokendtoArrayList);
            this.context = context;
            this.TokendtoArrayList = TokendtoArrayList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View rowView = inflater.inflate(R.layout.item_next_inqueue, parent, false);
            View Queue_Highlight = rowView.findViewById(R.id.Queue_Highlight);
            LinearLayout Clicked = (LinearLayout) rowView.findViewById(R.id.Clicked);
            TextView TxtToken_Name = (TextView) rowView.findViewById(R.id.TxtToken_Name);
            TextView TxtApptTiming = (TextView) rowView.findViewById(R.id.TxtApptTiming);
            TextView TxtToken_No = (TextView) rowView.findViewById(R.id.TxtToken_No);
            try {
                // A missing or unreadable font asset is ignored, and the default typeface stays.
                Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "roboto_light.ttf");
                TxtToken_Name.setTypeface(font);
                TxtApptTiming.setTypeface(font);
            } catch (Exception e) {
            }
            final TokenDto tokenDto = TokendtoArrayList.get(position);
            if (TokendtoArrayList.size() > 0) {
                try {
                    TxtToken_Name.setText(tokenDto.patentname);
                    TxtToken_No.setText(tokenDto.TokenNo);
                    TxtApptTiming.setText(tokenDto.Time);
                } catch (Exception e) {
                }
            }

            // A final copy, so the click listener can read this row's timing text.
            final TextView text = TxtApptTiming;
            Clicked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The timing text reads "start - end"; a row with no slot ("00:00") does
                    // nothing.
                    if (!text.getText().toString().equals("00:00")) {
                        // Passes the row's phone number, name and the user's domain. Finishing the
                        // host afterwards removes it from the back stack.
                        Intent i = new Intent(getActivity(), TimelineActivity.class);
                        i.putExtra("Contact", tokenDto.Registered_num);
                        i.putExtra("Name", tokenDto.patentname);
                        i.putExtra("domain", Userdetails.getDomainName());
                        startActivity(i);
                        getActivity().finish();
                    }
                }
            });
            return rowView;
        }
    }
}
