/*
 * Shows one image button and caption per PortItem, reusing recycled row views through an ItemViews
 * holder stored as the view's tag. Each image is a drawable looked up by name from the port type,
 * with '-' changed to '_' and lowercased. When disconnected it gets a "_disable" suffix. When the
 * port's status is on it gets a "_highlighted" suffix, and otherwise no suffix. A tap on a port
 * image reports its row position to the RemotePortClickListener given through
 * setOnRemotePortClickListener.
 */
package jp.co.branevan.pjqconnection.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.model.PortItem;

public class RemoteControlAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<PortItem> portList;
    private Context context;
    /**
     * Starts true, so ports show their enabled images until setConnectOk(false) is called.
     */
    private boolean isConnect = true;
    private RemotePortClickListener mRemotePortClickListener;

    public RemoteControlAdapter(List<PortItem> list, Context context) {
        this.portList = list;
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnRemotePortClickListener(RemotePortClickListener listener) {
        this.mRemotePortClickListener  =  listener; 
    } 

    public interface RemotePortClickListener{
        void  OnRemotePortClick(int position);
    }

    public void setConnectOk(boolean connect){
        this.isConnect = connect;
    }

    public List<PortItem> getPortList() {
        return portList;
    }
    
    public void setPortList(List<PortItem> ds){
        this.portList = ds;
    } 

    @Override
    public int       getCount() {
        // The list given to the constructor or setPortList must not be null, since there is no
        // check here.
        return portList.size();
    }
    
    @Override
    public Object    getItem(int position) {
        return portList.get(position);
    }

    @Override
    public long      getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PortItem port = (PortItem)getItem(position);
        ItemViews holder;    
        // A row is inflated and its children looked up only when no recycled view is supplied.
        // Otherwise the cached holder is taken from the tag.
        if(convertView == null) 
        {
            convertView = inflater.inflate(R.layout.remote_control_item, null);
            holder = new ItemViews();
            holder.portImg = (ImageButton) convertView.findViewById(R.id.port_img);
            holder.portTxt = (TextView)convertView.findViewById(R.id.port_txt);
            convertView.setTag(holder);
        }
        else 
        {
            // A recycled view still carries the click listener from its previous position, which
            // is replaced further down with one for the current position.
            holder=(ItemViews) convertView.getTag();
        }

        if (!isConnect){
            // The disconnected check comes first, so it wins over a port whose status is on. For
            // example, type "HDMI-1" when disconnected looks up the drawable "hdmi_1_disable".
            holder.portImg.setImageResource(context.getResources().getIdentifier(port.getType().replace('-','_').toLowerCase()+"_disable", "drawable", context.getPackageName()));
        } else if ( port.isStatusOn() ){
            holder.portImg.setImageResource(context.getResources().getIdentifier(port.getType().replace('-','_').toLowerCase()+"_highlighted", "drawable", context.getPackageName()));
        } else {
            holder.portImg.setImageResource(context.getResources().getIdentifier(port.getType().replace('-','_').toLowerCase(), "drawable", context.getPackageName()));
        }

        holder.portTxt.setText(port.getPortName());

        //deal with port click
        holder.portImg.setOnClickListener(new PortClickListener(position));
        return convertView;
    }

    /**
     * Holds the two child views of a row so that findViewById runs once per inflated view rather
     * than on every bind.
     */
    private class ItemViews {
        public ImageButton portImg;
        public TextView portTxt;
    }

    /**
     * port click listener
     */
    private class PortClickListener implements View.OnClickListener {
        /**
         * The position is fixed when the row is bound, which is why getView makes a new listener
         * on every bind.
         */
        private int pos;
        public PortClickListener(int pos){
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
        	// The port click listener must be set before any tap, as it is called without a null
        	// check.
        	mRemotePortClickListener.OnRemotePortClick(pos);
        }
        
    }
    
}
