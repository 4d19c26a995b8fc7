/*
 * Shows a list of TextReplaceBean rows, each displaying the bean's key and name, and forwards taps
 * and long presses, with the bean and its position, to an ItemClickListener. The adapter keeps the
 * caller's list by reference. addItem, deleteItem and updata change that list and send the
 * matching RecyclerView notifications, while notifyData swaps in a new list without notifying.
 */
package com.evnotec.inputmethod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.inputmethod.R;
import com.evnotec.util.TextReplaceBean;

import java.util.List;

public class RecyclerviewAdapter extends RecyclerView.Adapter<RecyclerviewAdapter.ViewHolder>{

     ItemClickListener itemClickListener;
      private Context context;
     private List<TextReplaceBean> beans;

        public RecyclerviewAdapter(Context context, List<TextReplaceBean> beans, ItemClickListener itemClickListener) {
            this.context = context;
            this.itemClickListener=itemClickListener;
            this.beans=beans;
            checkEmpty();
        }
    private void checkEmpty(){
            if (beans.isEmpty()){

            }
    }
    /**
     * 添加item
     */
    public void addItem(TextReplaceBean bean){
            // The old size is the index where the new bean lands, e.g. with 4 rows the new row is
            // inserted at 4.
            int itemCount=beans.size();
            beans.add(bean);
            notifyItemInserted(itemCount);
            notifyItemRangeChanged(itemCount,0);
    }

    /**
     * 删除item
     */
    public void deleteItem(int position,TextReplaceBean bean){
        // Counted before removal as the rows from position to the end, and rebinding them
        // refreshes the positions captured by their click listeners. remove(bean) drops the first
        // element equal to bean, which need not be the one at position.
        int itemCount=beans.size()-position;
        beans.remove(bean);
        notifyItemRemoved(position);
       notifyItemRangeChanged(position,itemCount);
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }
    /**
     * The old list is cleared only when it is a different, non-empty object, so passing the same
     * list back keeps its contents, and clearing also empties it for any other holder. No
     * notification is sent, so the caller must trigger a refresh.
     */
    public void notifyData( List<TextReplaceBean> mData){
            //先将原有的数据源清除掉
            if (this.beans != mData && this.beans.size()!=0){
                this.beans.clear();
            }
            this.beans=mData;
    }

    /**
     * 更新item
     */
    public void updata(TextReplaceBean bean,int postion){
            beans.set(postion,bean);
            notifyItemChanged(postion);
    }



    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (beans.isEmpty()) return;
        final TextReplaceBean bean=beans.get(position);
        String code = bean.getKey();
        String content = bean.getName();
        holder.codeTextView.setText(code);
        holder.contentTextView.setText(content);
        // Both listeners capture the bound position and keep reporting it until the row is bound
        // again.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener!=null){
                    itemClickListener.onClick(bean,position);
                }
            }
        });
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener!=null){
                    itemClickListener.onLongClick(position, bean);
                }
                // Returning false leaves the long press unconsumed, so Android's View also runs
                // the click listener when the finger lifts.
                return false;
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.recyclerview_vh_item,viewGroup,false);
        return new ViewHolder(view);
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView codeTextView;
        private TextView contentTextView;
        private LinearLayout rootView;
     public  ViewHolder(View v){
         super(v);
         codeTextView = (TextView) v.findViewById(R.id.code_text_view);
         contentTextView = (TextView) v.findViewById(R.id.content_text_view);
         rootView = (LinearLayout) v.findViewById(R.id.root_view);
      }
    }

    public interface ItemClickListener{
        void onButtonClick();
        void onClick(TextReplaceBean bean,int position);
        void onLongClick(int position, TextReplaceBean bean);
        void onDoubleClick();
    }
}
