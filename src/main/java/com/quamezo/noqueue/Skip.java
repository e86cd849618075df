/*
 * Sets up a full-screen list screen. onCreate inflates the skip layout, opens the local NoQueue
 * database, registers the activity as item-click handler, and creates four empty parallel lists:
 * token numbers, patentname values, times and registered numbers. MobileArrayAdapter turns those
 * lists into rows by reading the same position from each one, so the lists must be kept the same
 * length and in the same order.
 */
package com.quamezo.noqueue;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quamezo.noqueue.Model.TokenDetails;

import java.util.ArrayList;
import java.util.List;

public class Skip extends Activity implements AdapterView.OnItemClickListener {
    ListView SkipList;
    ListAdapter SkipAdapter;
    ArrayList<String> TokenNo;
    ArrayList<String> patentname;
    ArrayList<String> Time;
    ArrayList<String> Registered_num;
    TextView clearall;
    View view;
    SQLiteDatabase mydatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.skip);
        SkipList = (ListView) findViewById(R.id.SkipList);
        mydatabase = openOrCreateDatabase("NoQueue", MODE_PRIVATE, null);
        SkipList.setOnItemClickListener(this);
        TokenDetails.getInstance();
        TokenNo = new ArrayList<String>();
        patentname = new ArrayList<String>();
        Time = new ArrayList<String>();
        Registered_num = new ArrayList<String>();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    /**
     * Adapter over four parallel lists. The superclass is given TokenNo, so the row count is
     * TokenNo's size, and each other list needs at least that many entries or getView throws
     * IndexOutOfBoundsException.
     */
    public class MobileArrayAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final List<String> patentname;
        private final List<String> TokenNo;
        private final List<String> Time;
        private final List<String> Registered_num;

        /**
         * The arguments come in the order Registered_num, TokenNo, patentname, Time, which differs
         * from the field order, so callers must follow the parameter list.
         */
        public MobileArrayAdapter(Context context,List<String> Registered_num,List<String> TokenNo,List<String> patentname,List<String> Time) {
            super(context, R.layout.skip_list, TokenNo);
            this.context = context;
            this.patentname = patentname;
            this.TokenNo = TokenNo;
            this.Time = Time;
            this.Registered_num = Registered_num;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row view is inflated on every call and convertView is not used, so rows are
            // never recycled.
            View rowView = inflater.inflate(R.layout.skip_list, parent, false);
            TextView TokenNos = (TextView) rowView.findViewById(R.id.TokenNo);
            TextView patentnames = (TextView) rowView.findViewById(R.id.patentname);
            TextView Times = (TextView) rowView.findViewById(R.id.Time);
            TextView registered_num = (TextView) rowView.findViewById(R.id.registered_num);
            Button start = (Button) rowView.findViewById(R.id.start);
            // The Start button carries its row's token number as its tag, so a click handler can
            // tell which token was pressed without knowing the position.
            start.setTag(TokenNo.get(position));
            TokenNos.setText(TokenNo.get(position));
            patentnames.setText(patentname.get(position));
            Times.setText(Time.get(position));
            registered_num.setText(Registered_num.get(position));
            return rowView;
        }
    }
}
