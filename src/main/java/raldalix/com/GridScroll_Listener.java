/*
 * Watches a grid for coming to rest with its last item visible and reports through
 * AutoLoadCallBack. The first such stop records the last visible position and its on-screen y and
 * sends "1". A later stop at the same position and y sends "2", and any other stop clears the
 * record. Gallery_Activity loads its next page only on "2".
 */
package raldalix.com;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

public class GridScroll_Listener implements AbsListView.OnScrollListener {
    private AutoLoadCallBack mCallback ;
    /**
     * Last visible position and screen y recorded at the previous stop at the end; 0 means none
     * recorded.
     */
    private int lastVisiblePosition = 0;
    private int lastVisiblePositionY = 0;
    
    public GridScroll_Listener(AutoLoadCallBack callBack) {
    	mCallback = callBack;
    }

    @Override
    public void onScroll(AbsListView view, int first, int last, int total) {
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState){
    	switch (scrollState){
              case SCROLL_STATE_IDLE: 
                  if (view.getLastVisiblePosition() == view.getCount() - 1) {// is end grid
                	   //get Y of the last visible child on screen
                	   View v=view.getChildAt(view.getChildCount() - 1);
			           int[] location = new int[2];
			           v.getLocationOnScreen(location);
			           int y = location[1];
			           Log.e("x"+location[0],"y"+location[1]);
                	   
                	   //check position bottom has change ?
                	   boolean HaveChange = ((view.getLastVisiblePosition() != lastVisiblePosition) & (lastVisiblePositionY != y));
                	   // bottom grid still not change
                	   boolean NotChange = (view.getLastVisiblePosition() == lastVisiblePosition) & (lastVisiblePositionY == y);
                       if (HaveChange) {
                           mCallback.execute("1");
                           lastVisiblePosition = view.getLastVisiblePosition();
                           lastVisiblePositionY = y;
                           // Returning keeps the recorded values; every other path falls through
                           // and clears them, so after a "2" the next stop at the end starts again
                           // with "1".
                           return;
                       }else if (NotChange){
                           mCallback.execute("2");
                       }
                   }
                
                lastVisiblePosition = 0;
                lastVisiblePositionY = 0;
              break;
    	}
    }
    
    
    public interface AutoLoadCallBack {
        public void execute(String state);
    }
}
