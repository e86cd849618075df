/*
 * Shows a fixed list of three diagnostic providers in a searchable list. Picking one passes its
 * name to SetRefferal on the instance returned by PremiumFulfilled.getActivityInstance() and
 * closes this screen. onCreate finds the toolbar, search bar and list views and then calls Init,
 * which builds the data and wires up the adapter and the search box. Each change to the search
 * text runs SearchableAdapter's filter, which matches names against the full list without regard
 * to case and replaces the list the adapter shows. Because of this, positions passed to
 * onItemClick refer to the filtered list. The toolbar icons switch between the normal toolbar and
 * the search bar, or close the activity.
 */
package com.quamezo.noqueue.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamezo.noqueue.PremiumFulfilled;
import com.quamezo.noqueue.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the list's item-click listener and as the click listener for all four icons, which
 * onClick tells apart by view id.
 */
public class Diagnostics extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    ListView ListOfDiagnostics;
    /**
     * The same instance is handed to SearchableAdapter, which uses it as both its original list
     * and its first filtered list.
     */
    ArrayList<DiagnosticsDto> diagnosticsDtoArrayList;

    LinearLayout ToolbarChemist;
    ImageView ImgMenu, Search, SearchImgMenu, SearchCancel;

    /**
     * Search bar that takes the place of ToolbarChemist while searching; onClick shows one of the
     * two and hides the other.
     */
    RelativeLayout SearchView;
    EditText EdtSearch;

    SearchableAdapter searchableAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostics);
        ToolbarChemist = (LinearLayout) findViewById(R.id.ToolbarChemist);
        SearchView = (RelativeLayout) findViewById(R.id.SearchView);
        EdtSearch = (EditText) findViewById(R.id.EdtSearch);
        SearchImgMenu = (ImageView) findViewById(R.id.SearchImgMenu);
        SearchCancel = (ImageView) findViewById(R.id.SearchCancel);
        ListOfDiagnostics = (ListView) findViewById(R.id.ListOfDiagnostics);
        ImgMenu = (ImageView) findViewById(R.id.ImgMenu);
        Search = (ImageView) findViewById(R.id.Search);

        ImgMenu.setOnClickListener(this);
        Search.setOnClickListener(this);
        SearchImgMenu.setOnClickListener(this);
        SearchCancel.setOnClickListener(this);

        // Init must run after the views above are found, because it sets the list's adapter and
        // adds EdtSearch's watcher.
        Init();

    }

    /**
     * Builds the three hard-coded entries, each with the flag false so that no marker row is
     * shown. It then attaches the adapter, item-click handling and live search.
     */
    public void Init() {
        diagnosticsDtoArrayList = new ArrayList<>();

        DiagnosticsDto diagnosticsDto1 = new DiagnosticsDto();
        diagnosticsDto1.Name = "Way 2 Health";
        diagnosticsDto1.Default = false;
        diagnosticsDtoArrayList.add(diagnosticsDto1);

        DiagnosticsDto diagnosticsDto2 = new DiagnosticsDto();
        diagnosticsDto2.Name = "Thyrocare";
        diagnosticsDto2.Default = false;
        diagnosticsDtoArrayList.add(diagnosticsDto2);

        DiagnosticsDto diagnosticsDto3 = new DiagnosticsDto();
        diagnosticsDto3.Name = "RM Diagnostics";
        diagnosticsDto3.Default = false;
        diagnosticsDtoArrayList.add(diagnosticsDto3);

        searchableAdapter = new SearchableAdapter(this, diagnosticsDtoArrayList);

        ListOfDiagnostics.setAdapter(searchableAdapter);
        ListOfDiagnostics.setOnItemClickListener(this);


        // An empty query matches every name, because contains("") is true, so clearing the text
        // brings back the full list.
        EdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter.filter does its matching off the UI thread, and publishResults swaps the
                // visible list later, so the list updates asynchronously after each keystroke.
                searchableAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * ArrayAdapter over the diagnostic_row layout that reuses recycled rows through a ViewHolder
     * stored in each row's tag.
     */
    public class ChemistAdapter extends ArrayAdapter<DiagnosticsDto> implements View.OnClickListener {

        private ArrayList<DiagnosticsDto> dataSet;
        Context mContext;

        // View lookup cache
        private class ViewHolder {
            TextView TxtSelect;
            TextView TxtName;

        }

        public ChemistAdapter(ArrayList<DiagnosticsDto> data, Context context) {
            super(context, R.layout.diagnostic_row, data);
            this.dataSet = data;
            this.mContext = context;

        }

        @Override
        public void onClick(View v) {

            // Reads the row position from the clicked view's tag and shows that entry's name in a
            // Snackbar.
            int position = (Integer) v.getTag();
            DiagnosticsDto dataModel = getItem(position);

            Snackbar.make(v, "Release date " + dataModel.Name, Snackbar.LENGTH_LONG)
                    .setAction("No action", null).show();
        }

        /**
         * Last position rendered; it starts below every index, so the first row counts as moving
         * forward.
         */
        private int lastPosition = -1;


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            DiagnosticsDto dataModel = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            ViewHolder viewHolder; // view lookup cache stored in tag

            final View result;

            // Only a freshly inflated row pays for the findViewById calls; a recycled row gets its
            // holder back from the tag set here.
            if (convertView == null) {

                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.diagnostic_row, parent, false);
                viewHolder.TxtSelect = (TextView) convertView.findViewById(R.id.TxtSelect);
                viewHolder.TxtName = (TextView) convertView.findViewById(R.id.TxtName);

                result = convertView;

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (com.quamezo.noqueue.Fragment.Diagnostics.ChemistAdapter.ViewHolder) convertView.getTag();
                result = convertView;
            }

            // Every row shown, new or recycled, replays the slide animation and records its
            // position.
            Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.dialog_slide_left : R.anim.dialog_slide_left);
            result.startAnimation(animation);
            lastPosition = position;


            viewHolder.TxtName.setText(dataModel.Name);


            // Return the completed view to render on screen
            return convertView;
        }
    }

    /**
     * position indexes the adapter's filtered list, so getItem returns the row the user actually
     * sees while searching. If SetRefferal or finish throws, the exception message is shown and
     * the activity stays open; in either case the chosen name is shown afterwards.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        DiagnosticsDto diagnosticsDto = (DiagnosticsDto) searchableAdapter.getItem(position);
        try {
            PremiumFulfilled.getActivityInstance().SetRefferal(diagnosticsDto.Name);
            finish();
        } catch (Exception ex) {
            Toast.makeText(Diagnostics.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        Toast.makeText(Diagnostics.this, diagnosticsDto.Name, Toast.LENGTH_SHORT).show();
    }

    /**
     * BaseAdapter that displays filteredData and searches originalData. Both start as the same
     * list, and only publishResults replaces filteredData, each time with a newly built list.
     */
    public class SearchableAdapter extends BaseAdapter implements Filterable {

        private Context context;
        private List<DiagnosticsDto> filteredData = null;
        private List<DiagnosticsDto> originalData = null;
        private ItemFilter mFilter = new ItemFilter();
        private LayoutInflater mInflater;

        public SearchableAdapter(Context context, List<DiagnosticsDto> data) {
            filteredData = data;
            originalData = data;
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return filteredData.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions within the current filtered list, so they change whenever the
            // filter does.
            return position;
        }

        /**
         * Inflates a new row on every call without using convertView. The holder is local, so
         * nothing is cached between calls.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder = new ViewHolder();
            final View result;
            result = LayoutInflater.from(context).inflate(R.layout.diagnostic_row, parent, false);
            holder.TxtSelect = (TextView) result.findViewById(R.id.TxtSelect);
            holder.TxtName = (TextView) result.findViewById(R.id.TxtName);
            holder.txtDefault = (TextView) result.findViewById(R.id.txtDefault);

            Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.dialog_slide_left : R.anim.dialog_slide_left);
            if (result != null) {
                result.startAnimation(animation);
                lastPosition = position;
            }
            holder.TxtName.setText(filteredData.get(position).Name);
            // The marker is shown only when Default is true. Since each row is freshly inflated, a
            // visibility set on an earlier row never carries over.
            if (filteredData.get(position).Default) {
                holder.txtDefault.setVisibility(View.VISIBLE);
            }

            return result;
        }

        /**
         * Shared with getView to track the last animated position; it starts at -1.
         */
        private int lastPosition = -1;

        class ViewHolder {
            TextView TxtSelect;
            TextView TxtName;
            TextView txtDefault;
        }

        public Filter getFilter() {
            return mFilter;
        }

        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Lower-cases the query once, and the loop lower-cases each name, so matching
                // ignores case. For example, "THYRO" becomes "thyro" and matches "Thyrocare".
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                // Always filters from the original list, so widening the query after narrowing it
                // brings back entries that were removed earlier.
                final List<DiagnosticsDto> list = originalData;

                int count = list.size();
                // Sized to the full count, which is the most the result can hold.
                final ArrayList<DiagnosticsDto> nlist = new ArrayList<DiagnosticsDto>(count);

                String filterableString;

                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i).Name;
                    // Matches a substring anywhere in the name. "diag" keeps only "RM
                    // Diagnostics", while "h" keeps "Way 2 Health" and "Thyrocare".
                    if (filterableString.toLowerCase().contains(filterString)) {
                        nlist.add(list.get(i));
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread; it replaces the visible list with the new one and
                // redraws, leaving originalData as it was.
                filteredData = (ArrayList<DiagnosticsDto>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Search hides the toolbar and slides the search bar in. The search bar's menu and cancel
     * icons hide it and slide the toolbar back. Each animation runs only if its target was GONE,
     * so repeated taps do not replay it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The menu icon closes this screen without choosing an entry.
            case R.id.ImgMenu:
                finish();
                break;
            case R.id.Search:
                ToolbarChemist.setVisibility(View.GONE);
                Animation animationSearch = AnimationUtils.loadAnimation(this, R.anim.dialog_slide_up);
                if (SearchView.getVisibility() == View.GONE) {
                    SearchView.setVisibility(View.VISIBLE);
                    SearchView.startAnimation(animationSearch);
                }
                break;
            case R.id.SearchImgMenu:
                SearchView.setVisibility(View.GONE);
                Animation animationChemist = AnimationUtils.loadAnimation(this, R.anim.dialog_slide_up);
                if (ToolbarChemist.getVisibility() == View.GONE) {
                    ToolbarChemist.setVisibility(View.VISIBLE);
                    ToolbarChemist.startAnimation(animationChemist);
                }
                break;
            case R.id.SearchCancel:
                SearchView.setVisibility(View.GONE);
                Animation animationChemistCC = AnimationUtils.loadAnimation(this, R.anim.dialog_slide_up);
                if (ToolbarChemist.getVisibility() == View.GONE) {
                    ToolbarChemist.setVisibility(View.VISIBLE);
                    ToolbarChemist.startAnimation(animationChemistCC);
                }
                break;

        }

    }
}
