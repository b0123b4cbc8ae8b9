/*
 * Adapts a list of gallery folder items to a sticky-header grid in which all items share one empty
 * header. Each cell shows the folder's display name and a rotated thumbnail whose loading is
 * deferred. getView clears the image and adds a request to the queue passed to the constructor,
 * and whatever consumes that queue sets the bitmap later.
 */
package com.pelratia.gallery.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.gallery.R;
import com.pelratia.gallery.data.BitmapViewHolder;
import com.pelratia.gallery.data.GalleryItem;
import com.pelratia.gallery.helpers.Common;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;
import java.util.Queue;

public class FolderViewAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
 
    private LayoutInflater mInflater;
    private List<GalleryItem> mItems;    
    Queue<BitmapViewHolder> loadQueue;
    boolean scrolling=false;
    int margin=0;
    Context context;
    /**
     * Copied into every queued thumbnail request.
     */
    final boolean isVideo;
 
    public FolderViewAdapter(Context context, List<GalleryItem> items, Queue<BitmapViewHolder> loadQueue, int margin,boolean isVideo) {
        mItems = items;
        this.loadQueue=loadQueue;
        mInflater = LayoutInflater.from(context);
        this.margin=margin;
        this.context=context;
        this.isVideo=isVideo;
    }
    
    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public GalleryItem getItem(int i) {
        return mItems.get(i);
    }

    @Override	
    public long getItemId(int i) {
        // Ids are plain positions, so an item's id follows its place in the list.
        return i;
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        // Reporting false tells the list view that not every item is necessarily enabled.
        return false;
    }
    
    @Override
    public View getView(final int position, View view, ViewGroup vg) { 		
    	BitmapViewHolder holder;
    	if (view==null){
    		view=mInflater.inflate(R.layout.gallery_folder_item, vg,false);
    		holder = new BitmapViewHolder();
    		holder.imageView= (ImageView)view.findViewById(R.id.imageview_thumbnail);    		
    		view.setTag(holder);
    	}
    	else
    	{
    		holder=(BitmapViewHolder)view.getTag();
    	}
    	// A recycled view keeps its holder, so its position is refreshed on every bind. The image
    	// view's tag points at this holder and its current position.
    	holder.position=position;
    	final GalleryItem item= getItem(position);
    	
    	
    	Common.setViewRotation(holder.imageView, item.rotation);
    	
    	holder.imageView.setTag(holder);
    	
    	    	
    	TextView title=(TextView)view.findViewById(R.id.text_item);
    	title.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
    	title.setText(item.bucketDisplayName);
    	       
    	// Each bind queues a new request with a fresh holder, so a recycled cell asks again for
    	// its new position.
    	loadBitmap(position,item.id,holder.imageView,isVideo);
        return view;
    }
    
    // Queues the thumbnail request; the bitmap is set later by the loader
    void loadBitmap(int position, long id,ImageView imageView,boolean isVideo){    	
    	// The image is cleared first so a recycled cell does not show the previous folder's
    	// thumbnail while the new one loads.
    	imageView.setImageBitmap(null);    	     	
    	BitmapViewHolder bitmapViewHolder=new BitmapViewHolder();
    	bitmapViewHolder.id=id;
    	bitmapViewHolder.imageView=imageView;
    	bitmapViewHolder.position=position;
    	bitmapViewHolder.isVideo=isVideo;
    	loadQueue.add(bitmapViewHolder);    	
    }
    
    @Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The header carries no data; its layout is inflated once per view and reused as is.
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(
                    R.layout.gallery_header_empty_view, parent, false);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        
        return convertView;
    }

	@Override
	public long getHeaderId(int position) {		
		// Every item shares header id 0, so the grid shows a single header section over all
		// folders.
		return 0;
	}

	 protected class HeaderViewHolder {
	        public TextView textView;
	    }    
  
    
}
