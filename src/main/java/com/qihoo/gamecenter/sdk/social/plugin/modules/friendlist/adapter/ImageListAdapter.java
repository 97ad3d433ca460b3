/*
 * Backs a single-column list whose rows show images fetched in the background by ImageLoader.
 * getView builds each row with its position as view id and calls loadItem. loadItem binds a cached
 * bitmap at once or queues an ImageTask. onImageLoaded posts each result as a message so
 * handleLoadedMessage binds it on the handler's thread. ImageCache pairs a slot table (position
 * modulo 100) with a position-keyed bitmap map, and the slot table decides whether a late result
 * still belongs to its row. Scroll hooks pause or start loading, and destroy ends all further
 * loads and messages.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.util.BitmapUtils;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendItem;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("FloatMath")
public abstract class ImageListAdapter extends
		ImageAdapterBase implements ImageLoader.Listener {

	/**
	 * 预加载屏幕外图片数目
	 */
	private int preloadCount = 7;
	
    /**
     * 图片缓存对象
     */
    private ImageCache bitmapCache;
    
	/**
	 * 加载图片
	 */
	private ImageLoader loader = null;
    
	/**
	 * 绑定的list view
	 */
	public ListView listView = null;
	
	/**
	 * 绑定的activity
	 */
	public Activity activity = null;

	/**
	 * 要显示数据
	 */
	protected List items;
	
	/**
	 * 拖动列表当前状态
	 */
	private int scrollState;

	/**
	 * 总显示行数
	 */
	protected int itemCount;

	/**
	 * 消息处理
	 */
	private ImageHandler handler;

	/**
	 * 预加载图片异步task
	 */
	private AsyncTask loadTask;
	
	/**
	 * Set only by destroy; getView, loadItem and handleLoadedMessage check it and do nothing
	 * afterwards, since the cache is null by then.
	 */
	private boolean destroyed = false;
	
	/**
	 * 图片加载程序的消息处理
	 */
	static final class ImageHandler extends Handler {
		private ImageListAdapter adapter = null;

		public ImageHandler(ImageListAdapter adapter) {
			this.adapter = adapter;
		}

		/**
		 * Passes every message to handleLoadedMessage, which acts only on what == 1.
		 */
		@Override
		public final void handleMessage(Message msg) {
			adapter.handleLoadedMessage(msg);
			super.handleMessage(msg);
		}
	}

	/**
	 * List view适配器基类
	 * 
	 * @param activity
	 *            Activity
	 * @param listView
	 *            对应的listview
	 */
	private ImageListAdapter(Activity activity, ListView listView) {
		// The handler is created here with no explicit looper, so loaded-image messages run on the
		// thread that constructs the adapter.
		items = new ArrayList();
		scrollState = 0;
		itemCount = 0;
		handler = new ImageHandler(this);
		preloadCount = 7;
		this.activity = activity;
		this.listView = listView;
		
		// init the cache
		bitmapCache = new ImageCache();

		// The loader starts immediately, tagged with the subclass's getTag value, and reports
		// finished tasks to this adapter through onImageLoaded.
		loader = new ImageLoader(this.activity);
		loader.setListener(this);
		loader.setTag(getTag());
		loader.start();
	}

	/**
	 * The byte argument is not read; it only separates this public constructor from the private
	 * one it delegates to.
	 */
	public ImageListAdapter(Activity activity, ListView listView, byte ignored) {
		this(activity, listView);
	}

	/**
	 * 获取整个list view显示的数据
	 */
	public final List getItems() {
		return items;
	}
	
	/**
	 * With clearRefresh the old list is emptied in place before being replaced, so any other
	 * holder of that list sees it empty too; itemCount is then recomputed.
	 */
	private void setItems(List items, boolean clearRefresh) {
		if (this.items != null && clearRefresh) {
			this.items.clear();
		}

		this.items = items;

		updateCount();
	}

	/**
	 * 获取标记，交给图片加载器
	 */
	public abstract String getTag();

	/**
	 * 计算页面的总行数
	 */
	private void updateCount() {
		int size = 0;

		if (items == null) {
			itemCount = 0;
		} else {
			size = items.size();

			if (size > 0) {
				// Dividing by 1.0 and rounding up leaves the size unchanged, one row per item: 12
				// items give itemCount 12.
				itemCount = (int) FloatMath.ceil(size / 1.0F);
			} else {
				itemCount = 0;
			}
		}
	}

	
	/**
	 * A fling cancels the preload task and the loader's queue so no images are fetched for rows
	 * that fly past; other states are only recorded, for loadItem to read.
	 */
	@Override
	public final void setScrollState(int scrollState) {
		this.scrollState = scrollState;
		if (this.scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			// 取消预加载action
			cancelLoadTask();
			stopLoader();
		}
	}
	
	protected final void handleLoadedMessage(Message msg){
		if (destroyed) {
			return;
		}
		
		// what == 1 is the only message type, sent by onImageLoaded.
		if (msg.what == 1) {
			ImageTask item = (ImageTask) msg.obj;

			if (item.item == null) {
				return;
			}

			// The slot for this position may since have been claimed by another position sharing
			// it modulo 100. If so, or if the slot was cleared, the result is stale and its bitmap
			// is recycled instead of shown. Example: a task for 5 finishes after loadItem(105) set
			// slot 5 to 105, so 5 != 105 and the bitmap is dropped.
			Integer cacheIndex = bitmapCache.getPosition(item.position);

			if (cacheIndex == null
					|| item.position != cacheIndex.intValue()) {
				// clear the bitmap
				if (item.bitmap != null) {
					BitmapUtils.recycle(item.bitmap);
					item.bitmap = null;
				}

				return;
			}

			if (item.bitmap != null) {
				// 缓存加载过的position
				bitmapCache.putBitmap(item.position, item.bitmap);

				// Rows are single-column, so the row index equals the position, which getView set
				// as the row view's id.
				int loadedIndex = item.position / 1;

				// findViewById gives null when that row is not on screen; the bitmap stays cached
				// for the next getView of that row.
				View view = listView.findViewById(loadedIndex);
				if (view != null) {
					// 设置展示数据
					bindItemView(loadedIndex, view, item.bitmap,
							item.item);
				}
			}
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Pending preloads, queued loads and undelivered results are dropped before the data
		// change, so none of them binds an image to a row that now holds other data.
		cancelLoadTask();
		stopLoader();
		handler.removeMessages(1);
		updateCount();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return itemCount;
	}

	/**
	 * The adapter interface exposes no items; subclasses receive each item through bindItemView
	 * instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(destroyed){
			return null;
		}

		// convertView is not reused: a fresh view is made per call and given position as its id,
		// which is how handleLoadedMessage and posted binds find it later.
		View view = createItemView(activity);
		view.setId(position);

		if (view != null) {
			// 加载图片
			loadItem(view, position);
		}

		return view;
	}

	/**
	 * 创建item view，子类根据自己的样式实现
	 * 
	 * @return item的view
	 */
	public abstract View createItemView(Context context);

	/**
	 * 设置item显示的内容
	 * 
	 * @param position 
	 * @param itemView 即将显示的view
	 * @param bitmap 即将显示内容的图片
	 * @param item 显示的数据
	 */
	public abstract void bindItemView(int position, final View itemView,
			final Bitmap bitmap, Object item);

	/**
	 * 
	 * 加载视图的图片
	 * 
	 * @param itemView
	 *            要加载图片的View
	 * @param position
	 *            项的序号
	 */
	protected final synchronized void loadItem(View itemView, final int position) {
		if (destroyed) {
			return;
		}
		
		// The loop body runs once (i = 0), so index equals position and column is 0.
		for (int i = 0; i <= 0; i++) {
			final int column = i;
			final int index = position * 1 + i;

			if (items == null) {
				return;
			}
			
			final Object item;
			// Positions past the end of items give no item, and nothing is bound.
			if (index > items.size() - 1) {
				item = null;
			} else {
				item = items.get(index);
			}
			if (item == null) {
				continue;
			}
			
			// Claims this position's slot. If another position held it, that position's bitmap is
			// recycled only when no visible row still maps to it; either way the slot then points
			// at index.
			Integer cacheIndex = bitmapCache.getPosition(index);
            if (cacheIndex != null) {
                if (index != cacheIndex.intValue()) {
                		if (bitmapCache.canRecycle(getVisibleRange(listView), cacheIndex)) {
            			// 移除不可见position的bitmap
            			bitmapCache.removeBitmap(cacheIndex);
                		}
                		bitmapCache.setPosition(index, index);
                }
            } else {
                bitmapCache.setPosition(index, index);
            }
			
			// A cached bitmap is bound at once. With no view (the preload path, run off the UI
			// thread) the bind is posted to the list and applied only if a row with that id is on
			// screen. During a fling, a visible row is bound without an image and nothing is
			// queued.
			Bitmap bitmap = bitmapCache.getBitmap(index);
            if (bitmap != null) {
                if (itemView == null) {
                    final Bitmap bm = bitmap;
                    listView.post(new Runnable()
                    {
                        public void run()
                        {
                            View view = listView.findViewById(position);
                            if (view != null)
                            {
                            	bindItemView(position, view, bm, item);
                            }
                        }
                    });
                } else {
                	bindItemView(position, itemView, bitmap, item);
                }

            } else if (scrollState == OnScrollListener.SCROLL_STATE_FLING && itemView != null) {
            	// 拖动的时候只处理可见范围的view
            	bindItemView(position, itemView, null, item);
            } else {
                // On a miss the task is queued and a null entry is stored under index; the row is
                // bound without an image now and filled in when handleLoadedMessage receives the
                // bitmap.
                ImageTask t = new ImageTask(itemView, index, column, item);
                loader.enqueue(t);
                bitmapCache.putBitmap(index, null);
                
                if (itemView != null) {
                	bindItemView(position, itemView, null, item);
                }
            }
        }
	}

	/**
	 * 获取可见范围的position索引
	 * @param listView
	 * @return
	 */
	private int[] getVisibleRange(ListView listView) {  
		// Returns the first and last adapter positions on screen with header rows subtracted; a
		// null list gives null, which canRecycle treats as nothing visible.
		if (listView == null) {
            return null;
        }
        
        int[] range = new int[2]; // [min, max]        
        int headerViewCount = listView.getHeaderViewsCount();  
        range[0] = listView.getFirstVisiblePosition();  
        range[1] = listView.getLastVisiblePosition();  
        
        // Example: with 2 headers and visible positions 1 to 9, the range becomes [0, 7], since 9
        // - 2 = 7 and 1 - 2 = -1 is clamped to 0. If only headers are visible the range is [-1,
        // -1].
        range[1] = range[1] - headerViewCount;
        if (range[1] < 0) { 
        	range[0] = -1;
        	range[1] = -1; 
        } else {
            range[0] = range[0] - headerViewCount;
            range[0] = range[0] < 0 ? 0 : range[0];
        }
        
        return range;
	} 

	/**
	 * 
	 * 
	 * 预加载可见item图片
	 * @param view
	 */
	@Override
	public final void preloadVisible(AbsListView view) {
		// Cancels any earlier preload before starting a new one.
		cancelLoadTask();

		loadTask = new AsyncTask() {
			@Override
			protected final Object doInBackground(Object[] params) {
				// Loads visible rows, then up to preloadCount rows below, then up to preloadCount
				// above, each with a null view so cache hits are posted to the list. Example:
				// first 10, last 15 and preloadCount 7 load 10 to 14, then 15 to 22 (stopping at
				// getCount), then 9 down to 3 (stopping below 0).
				final int firstPos = view.getFirstVisiblePosition();
				final int lastPos = view.getLastVisiblePosition();
				
                for (int pos = firstPos; pos < lastPos; ++pos) {
                    if (isCancelled()) {
                        break;
                    }
                    
                    loadItem(null, pos);
                }
                
                for (int pos = lastPos; pos <= lastPos + preloadCount; ++pos) {
                    if (isCancelled() || (pos < 0) || (pos >= getCount())) {
                        break;
                    }
                    
                    loadItem(null, pos);
                }
                
                for (int pos = firstPos - 1; pos >= firstPos - preloadCount; --pos) {
                    if (isCancelled() || (pos < 0)) {
                        break;
                    }
                    
                    loadItem(null, pos);
                }

				return null;
			}
		}.execute();
	}

	/**
	 * 停止加载线程
	 */
	private void stopLoader() {
		if (loader != null) {
			loader.cancelAll();
		}
	}

	/**
	 * 取消预加载任务
	 */
	private void cancelLoadTask() {
		// A task already cancelled is left alone; cancel(true) also interrupts the background
		// thread if it is running.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
	}

	/**
	 * 清空数据
	 */
	public final void clearState(boolean clearItem) {
		// Holds the adapter lock also taken by loadItem and destroy, so a load does not run while
		// items and the cache are being cleared.
		synchronized (this) {
			// Sets items to null and itemCount to 0; with clearItem the previous list is also
			// emptied.
			setItems(null, clearItem);
			cancelLoadTask();
			stopLoader();
			handler.removeMessages(1);
			
			if (bitmapCache != null) {
				bitmapCache.clear();
			}
		}
	}
	
    public synchronized void destroy(boolean clearItem) {
        // The flag is set before clearing so results arriving during or after teardown are ignored
        // rather than reaching the null cache.
        destroyed = true;
        clearState(clearItem);
        bitmapCache = null;
        if (loader != null) {
            // The loader is started only in the constructor, so after quit no further images load.
            loader.quit();
        }
    }

	/**
	 * 不覆盖原list，增加item
	 * 
	 * @param newItems
	 *            增加的数据
	 */
	public final void appendItems(List newItems) {
		// A null argument changes nothing. When no list exists the given list itself is adopted,
		// so later appends add to the caller's list.
		if (newItems != null) {
			if (items != null) {
				items.addAll(newItems);
			} else {
				items = newItems;
			}

			updateCount();
		}
	}

	/**
	 * 图片加载完成的回调
	 */
	@Override
	public final void onImageLoaded(KeyedItem item) {
		// Called by the loader when an image is ready; the result is handed to handler so binding
		// happens on the handler's thread, not the loader's.
		Message msg = handler.obtainMessage();
		msg.obj = item;
		msg.what = 1;
		msg.sendToTarget();
	}

	/**
	 * Item解析结构
	 * 
	 * 
	 */
	protected static final class ImageTask extends KeyedItem {

		// 显示数据
		public Object item;

		// 显示的view
		public View view;

		// 所在列
		public int row;

		/**
		 * Position in the data list; handleLoadedMessage compares it with the slot table to decide
		 * whether the result is still wanted.
		 */
		public int position = 0;

		/**
		 * 默认构造方法
		 * 
		 * @param view
		 *            显示的view句柄
		 * @param position
		 *            显示的数据对号
		 * @param type
		 *            显示类型
		 * @param url
		 *            显示的数据对象
		 */
		public ImageTask(View view, int position, int type, Object url) {
			// type is stored as row and url as item; loadItem passes the column index and the data
			// object.
			this.view = view;
			this.position = position;
			this.item = url;
			row = type;
		}

		/**
		 * 创建key
		 * 
		 * @return key
		 */
		@Override
		public final String createKey() {
			String key = "";

			// Only FriendItem rows produce a key, their url; any other item yields an empty key
			// string.
			if (item instanceof FriendItem) {
				key = ((FriendItem) item).url;
			}

			return key;
		}
	}

    /**
     * 图片的本地缓存
     */
    final class ImageCache {
        /**
         * Maps each slot (position % slotCount) to the position that currently owns it.
         */
        private Map slotIndex = null;
        
        /**
         * Keyed by position itself, not by slot; a null value is stored when a load is queued.
         */
        Map bitmaps = null;
        
        private int slotCount = 30;
        
        public ImageCache() {
            slotIndex = new HashMap();
            bitmaps = new HashMap();
            // Replaces the initial 30, so positions 7, 107 and 207 all share slot 7.
            this.slotCount = 100;
        }

        /**
         * Recycles and removes only a non-null bitmap; a null entry stays in the map.
         */
        private synchronized void removeBitmap(int position) {
            Bitmap bitmap = getBitmap(position);
            
            if (bitmap != null) {
                bitmaps.remove(position);
                
                BitmapUtils.recycle(bitmap);
            }
        }
        
        /**
         * Recycles every stored bitmap, then empties the given map.
         */
        private synchronized void recycleAll(Map bitmaps) {
            Iterator iter = bitmaps.entrySet().iterator();
            
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Bitmap bitmap = (Bitmap) entry.getValue();
                BitmapUtils.recycle(bitmap);
            }
            
            bitmaps.clear();
        }

        /**
         * Example: with slotCount 100, position 230 goes to slot 30.
         */
        private Integer toSlot(int position) {
            return position % this.slotCount;
        }
        
        /**
         * The argument is a position, matching putBitmap's keys.
         */
        final Bitmap getBitmap(int slot) {
            Integer islot = slot;
            return bitmaps.containsKey(islot) ? (Bitmap) bitmaps.get(islot) : null;
        }
        
        /**
         * Returns the position owning the slot that position falls into, or null if the slot is
         * unclaimed.
         */
        final Integer getPosition(int position) {
            Integer slot = toSlot(position);
            return slotIndex.containsKey(slot) ? (Integer) slotIndex.get(slot) : null;
        }
        
        /**
         * Recycles and drops every bitmap and frees every slot.
         */
        public final synchronized void clear() {
            recycleAll(this.bitmaps);
            slotIndex.clear();
        }
       

        /**
         * 设置position
         * @param position
         * @param imageIndex
         */
        public final synchronized void setPosition(int position, int imageIndex) {
            slotIndex.put(toSlot(position), imageIndex);
        }
        
        /**
         * 设置bitmap
         * @param position
         * @param bitmap
         */
        public final synchronized void putBitmap(int position, Bitmap bitmap) {
            Integer islot = position;
            bitmaps.put(islot, bitmap);
        }
        
        /**
         * A position's bitmap may be recycled unless some visible position's slot still points at
         * it; with no range known it is always recyclable.
         */
        public final synchronized boolean canRecycle(int[] visibleRange, int position) {
            if (visibleRange == null) {
                return true;
            }
            
            for (int i = visibleRange[0]; i <= visibleRange[1]; ++i) {
                Integer index = getPosition(i);
                if (index != null && index.equals(position)) {
                    LogUtil2.debug("SocialModule.", "gamehome.AbsImageAdapter", "isRecoverable return false "
                            + "position = " + i);
                    return false;
                }
            }
            
            return true;
        }
    }

}
