/*
 * Shows a list of seven weekday rows, each paired with a work-time label, and opens the AddUser
 * screen when the add text is tapped. onCreateView inflates the layout, wires both click listeners
 * and hands two parallel arrays to the inner adapter. The adapter builds each row from the same
 * index in both arrays, so the arrays must stay the same length. Tapping a row shows a short toast
 * with that row's day code.
 */
package com.quamezo.noqueue.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamezo.noqueue.AddUser;
import com.quamezo.noqueue.R;

public class Fragment_UserMangment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    ListView UserList;
    TextView AddUsers;
    /**
     * WeekDays and WorkTime are parallel arrays: index i of each describes the same row, so index
     * 0 pairs "SUN" with "Not Working".
     */
    String[] WeekDays = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    String[] WorkTime = {"Not Working", "Working 9 - 5pm", "Working 9 - 5pm", "Working 9 - 5pm", "Working 9 - 5pm", "Working 9 - 5pm", "Not Working"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_usermanager, container, false);
        UserList = (ListView) view.findViewById(R.id.UserList);
        AddUsers = (TextView) view.findViewById(R.id.AddUser);
        AddUsers.setOnClickListener(this);
        CardView card_view = (CardView) view.findViewById(R.id.card_view);
        // Elevation 0 removes the card's shadow so it sits flat in the layout.
        card_view.setCardElevation(0);
        ArrayAdapter adapter = new MobileArrayAdapter(getActivity(), WeekDays, WorkTime);
        UserList.setOnItemClickListener(this);
        UserList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row position indexes WeekDays directly because the adapter is backed by
        // that same array.
        Toast.makeText(getActivity(), WeekDays[position], Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        // Starts AddUser as a separate activity; this fragment reads no result back from it.
        Intent i = new Intent(getActivity(), AddUser.class);
        startActivity(i);
    }

    public class MobileArrayAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] WeekDays;
        private final String[] WorkTime;
        private Typeface tf;

        public MobileArrayAdapter(Context context, String[] WeekDays, String[] WorkTime) {
            // WeekDays is the backing list given to super, so the adapter's count is 7 and each
            // position indexes WeekDays directly; WorkTime needs at least as many entries or
            // getView reads past its end.
            super(context, R.layout.activity_listview, WeekDays);
            this.context = context;
            this.WeekDays = WeekDays;
            this.WorkTime = WorkTime;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is ignored, so no recycled row
            // state carries over between positions.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.list_users, parent, false);
            TextView username = (TextView) rowView.findViewById(R.id.username);
            TextView contact = (TextView) rowView.findViewById(R.id.contact);
            TextView designation = (TextView) rowView.findViewById(R.id.designation);
            SwitchCompat switch_compat = (SwitchCompat) rowView.findViewById(R.id.switch_compat2);
            username.setText(WeekDays[position]);
            contact.setText(WorkTime[position]);
            // Both contact and designation receive WorkTime[position], so these two fields always
            // show the same text.
            designation.setText(WorkTime[position]);
            return rowView;
        }
    }
}
