/*
 * Lists three fixed chemist entries and reacts to taps on them and on two toolbar images. Init
 * hands chemistDtoArrayList to ChemistAdapter, so a tapped position indexes the same entry in
 * onItemClick. The scan image only shows a toast, and the add image opens the AddChemist screen.
 */
package com.quamezo.noqueue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamezo.noqueue.Fragment.AddChemist;

import java.util.ArrayList;

public class ChemistActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
    ListView ListOfChemist;
    /**
     * This is the list the adapter holds, so list view positions map straight onto it.
     */
    ArrayList<ChemistDto>chemistDtoArrayList;
    ImageView ScanChemist,AddChemist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chemist);
        ListOfChemist=(ListView)findViewById(R.id.ListOfChemist);
        ScanChemist=(ImageView)findViewById(R.id.ScanChemist);
        AddChemist=(ImageView)findViewById(R.id.AddChemist);
        ScanChemist.setOnClickListener(this);
        AddChemist.setOnClickListener(this);
        Init();
    }
    /**
     * Builds a new list and adapter on each call, so calling it again replaces the rows rather
     * than adding to them. Two entries share the name Text1, so their tap toasts look the same.
     */
    public void Init(){

        chemistDtoArrayList = new ArrayList<ChemistDto>();
        ChemistDto chemistDto=new ChemistDto();
        chemistDto.Name = "Text1";
        chemistDto.Type = "Default";
        chemistDto.Address ="Sec = 20,nerul";
        chemistDto.Reffered = "10";
        chemistDtoArrayList.add(chemistDto);
        chemistDto=new ChemistDto();
        chemistDto.Name = "Text2";
        chemistDto.Type = "No";
        chemistDto.Address ="Sec = 2,Mumbai";
        chemistDto.Reffered = "5";
        chemistDtoArrayList.add(chemistDto);
        chemistDto=new ChemistDto();
        chemistDto.Name = "Text1";
        chemistDto.Type = "No";
        chemistDto.Address ="Sec = 10,CBD";
        chemistDto.Reffered = "6";
        chemistDtoArrayList.add(chemistDto);
        ChemistAdapter ChemistAdapter = new ChemistAdapter(chemistDtoArrayList,ChemistActivity.this);
        ListOfChemist.setAdapter(ChemistAdapter);
        ListOfChemist.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ChemistDto chemistdto = chemistDtoArrayList.get(position);
        Toast.makeText(this,chemistdto.Name,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ScanChemist:
                Toast.makeText(this,"Scan",Toast.LENGTH_SHORT).show();
                break;
            case R.id.AddChemist:
                Intent i = new Intent(ChemistActivity.this, AddChemist.class);
                startActivity(i);
                break;
        }
    }

    /**
     * Binds chemist_row views through a ViewHolder kept in each row's tag, so findViewById runs
     * only when a row is first inflated.
     */
    public class ChemistAdapter extends ArrayAdapter<ChemistDto> implements View.OnClickListener {

        private ArrayList<ChemistDto> dataSet;
        Context mContext;

        // View lookup cache
        private class ViewHolder {
            TextView ChemistName,TxtType,Reffered,Address;
        }

        public ChemistAdapter(ArrayList<ChemistDto> data, Context context) {
            super(context, R.layout.chemist_row, data);
            this.dataSet = data;
            this.mContext=context;

        }

        @Override
        public void onClick(View v) {

            int position=(Integer) v.getTag();
            ChemistDto dataModel=getItem(position);

            Snackbar.make(v, "Release date " + dataModel.Name, Snackbar.LENGTH_LONG)
                    .setAction("No action", null).show();
        }

        /**
         * Position bound most recently; every getView call overwrites it.
         */
        private int lastPosition = -1;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            ChemistDto dataModel = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            ViewHolder viewHolder; // view lookup cache stored in tag

            final View result;

            // A null convertView means no recycled row exists, so one is inflated and its four
            // text views are cached in a new holder set as the tag. A recycled row already carries
            // its holder.
            if (convertView == null) {

                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.chemist_row, parent, false);
                viewHolder.ChemistName = (TextView) convertView.findViewById(R.id.ChemistName);
                viewHolder.TxtType = (TextView) convertView.findViewById(R.id.TxtType);
                viewHolder.Address = (TextView) convertView.findViewById(R.id.Address);
                viewHolder.Reffered = (TextView) convertView.findViewById(R.id.Reffered);

                result=convertView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                result=convertView;
            }

            // Each bind, fresh or recycled, plays the dialog_slide_left animation on the row.
            Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.dialog_slide_left : R.anim.dialog_slide_left);
            result.startAnimation(animation);
            lastPosition = position;

            // All four fields are set on every bind, so a recycled row never keeps text from the
            // entry it showed before.
            viewHolder.ChemistName.setText(dataModel.Name);
            viewHolder.TxtType.setText(dataModel.Type);
            viewHolder.Address.setText(dataModel.Address);
            viewHolder.Reffered.setText(dataModel.Reffered);
            // Return the completed view to render on screen
            return convertView;
        }
    }
}
