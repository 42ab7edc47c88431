/*
 * Loads the list of banks from the server and shows each bank's name and logo in a list. The load
 * starts from initData, which the base class runs after the views and listeners are set up. A
 * hidden refresh text becomes visible whenever the load fails or returns no banks, and tapping it
 * retries the load. Results replace mDatas, which the inner adapter reads for both its row count
 * and its rows.
 */
package com.velnetor.walletpaylib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnetor.walletpaylib.R;
import com.meltario.im.util.callback.INetCallbackImpl;
import com.meltario.im.config.JRMFConfig;
import com.meltario.im.http.HttpManager;
import com.meltario.im.model.BankResModel;
import com.meltario.im.util.task.NetProcessTask;
import com.meltario.im.utils.ImageLoadUtil;
import com.meltario.im.utils.TaskUtil;
import com.velnetor.walletpaylib.widget.CommonProgressDialog;
import com.velnetor.walletpaylib.widget.StatusBar;

import java.util.List;

public class BankCardListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private StatusBar statusBar;
    private TextView refresh;
    private ListView recyclerview;
    private MyAdapter adapter;

    /**
     * Stays null until the first successful non-empty load; the adapter reports zero rows until
     * then.
     */
    private List<BankResModel.BankVo> mDatas;


    @Override
    public int getLayoutId() {
        return R.layout.wp_activity_bank_card_list;
    }

    @Override
    public void initView() {
        statusBar = (StatusBar) findViewById(R.id.statusBar);
        statusBar.setBackGround(JRMFConfig.getCommonTitleBarColor());
        refresh = (TextView) findViewById(R.id.refresh);
        // Hidden until a load fails or returns nothing.
        refresh.setVisibility(View.GONE);

        recyclerview = (ListView) findViewById(R.id.recyclerview);
        adapter = new MyAdapter();
        recyclerview.setAdapter(adapter);
        recyclerview.setOnItemClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        statusBar.setTitle("银行卡列表");
        getBankList();
    }

    @Override
    public void initListener() {
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBankList();
            }
        });
    }

    private void getBankList() {
        NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {
            @Override
            public Object doInBackground(int reqCode, Object... params) {
                return HttpManager.getBankList();
            }

            @Override
            public void onPostExecute(int reqCode, Object result) {
                // A response that is not a success leaves the list unchanged and offers a refresh.
                if (result != null && result instanceof BankResModel) {
                    BankResModel res = (BankResModel) result;
                    if (res.isSuc()) {
                        // An empty list is handled like a failure: the old rows stay and the
                        // refresh text appears.
                        if (res.bankList != null && res.bankList.size() > 0) {
                            refresh.setVisibility(View.GONE);
                            mDatas = res.bankList;
                            // The adapter keeps no data of its own, so notifying it after mDatas
                            // is swapped is what makes the ListView draw the new rows.
                            adapter.notifyDataSetChanged();

                        } else {
                            refresh.setVisibility(View.VISIBLE);
                        }
                    } else {
                        refresh.setVisibility(View.VISIBLE);
                    }
                } else {
                    refresh.setVisibility(View.VISIBLE);
                }
            }
        }, new CommonProgressDialog(this));

        TaskUtil.excuteAsyncTask(task);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BankResModel.BankVo tmp = mDatas.get(position);
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returning 0 while mDatas is null keeps getView and getItem from being called before
            // any data arrives.
            return mDatas != null ? mDatas.size() : 0;
        }

        @Override
        public BankResModel.BankVo getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {
            BankResModel.BankVo tmp = mDatas.get(position);
            MyViewHolder holder;
            // View recycling: a new row is inflated only when none is offered for reuse, and its
            // child views are cached in the tag so reused rows skip findViewById.
            if (itemView == null) {
                itemView = LayoutInflater.from(BankCardListActivity.this).inflate(R.layout.wp_adapter_banklist_item, parent, false);
                holder = new MyViewHolder();
                holder.iv_bank_icon = (ImageView) itemView.findViewById(R.id.iv_bank_icon);
                holder.tv_bank_name = (TextView) itemView.findViewById(R.id.tv_bank_name);
                itemView.setTag(holder);
            } else
                holder = (MyViewHolder) itemView.getTag();

            holder.tv_bank_name.setText(tmp.bankname);
            // The logo is requested again on each bind, so a recycled row's icon is replaced with
            // the current bank's logo.
            ImageLoadUtil.getInstance().loadImage(holder.iv_bank_icon, tmp.logo_url);
            return itemView;
        }

        class MyViewHolder {
            ImageView iv_bank_icon;
            TextView tv_bank_name;

        }
    }
}
