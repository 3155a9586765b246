/*
 * Inflates one round date button per date into the parent row, showing a zero-padded day and a
 * short weekday. Each button's background is tagged with its index. A shared click listener uses
 * selectedPosition to find the previously highlighted button, dims it, highlights the clicked one
 * and records the new index.
 */
package simp.iffk.tvpm.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import simp.iffk.tvpm.R;
import simp.iffk.tvpm.entity.IFFKDate;

public class DateViewAdapter {
    private List<IFFKDate> dates;
    private Context context;
    private LinearLayout parent;

    /**
     * Starts at 0, so the first date is highlighted when the buttons are built.
     */
    private int selectedPosition = 0;

    public DateViewAdapter(Context context, List<IFFKDate> dates, LinearLayout parent) {
        this.context = context;
        this.dates = dates;
        this.parent = parent;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The lookup works because initDateViews tags each background with its index as a
            // boxed Integer, and tags are matched by equals.
            RelativeLayout bgLayout = (RelativeLayout) parent.findViewWithTag(selectedPosition);
            bgLayout.setBackground(context.getResources().getDrawable(R.drawable.round_bg_dull));
            view.setBackground(context.getResources().getDrawable(R.drawable.round_bg));
            // Unboxes the Integer tag so the next click dims this button.
            selectedPosition = (int) view.getTag();
        }
    };

    public void initDateViews() {
        int position = 0;
        LinearLayout dateTabs;
        RelativeLayout bgLayout;
        TextView txtDate, txtDay;
        Date dateVal;
        for (IFFKDate date : dates) {
            dateTabs = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.round_date_btn, null);
            bgLayout = (RelativeLayout) dateTabs.findViewById(R.id.bgLayout);
            bgLayout.setTag(position);
            // Only the selected button is given round_bg here; the others keep the background they
            // were inflated with.
            if (selectedPosition == position) {
                bgLayout.setBackground(context.getResources().getDrawable(R.drawable.round_bg));
            }
            txtDate = (TextView) dateTabs.findViewById(R.id.date);
            txtDay = (TextView) dateTabs.findViewById(R.id.day);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            // A date that fails to parse leaves both texts as inflated, but the button is still
            // added and stays clickable.
            try {
                dateVal = simpleDateFormat.parse(date.getDate());
                txtDate.setText((dateVal.getDate() > 9 ? "" : "0") + dateVal.getDate());
                txtDay.setText(new SimpleDateFormat("EEE").format(dateVal));
            } catch (Exception e) {
                e.printStackTrace();
            }
            bgLayout.setOnClickListener(clickListener);
            parent.addView(dateTabs);
            position++;
        }
    }
}
