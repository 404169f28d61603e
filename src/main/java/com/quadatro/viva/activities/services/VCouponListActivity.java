package com.quadatro.viva.activities.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;
import app.media.SpacingItemDecoration2;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.VCoupon;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the vouchers of a wallet, each followed by the services it can be used for. Tapping a
 * service opens its transactions in VCouponTransactionListActivity.
 */
public class VCouponListActivity extends BaseActivity {
    public Context context;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public TextView emptyText;
    public CouponAdapter adapter;
    public long walletId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.vcoupon);
        context = this;

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyText = (TextView) findViewById(R.id.text_empty);
        progressBar.setVisibility(View.GONE);

        walletId = getIntent().getLongExtra("WalletID", -1);
        ArrayList<VCoupon> coupons = getIntent().getParcelableArrayListExtra("VCoupons");

        adapter = new CouponAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration2(this, AppUtils.dpToPx(this, 10), AppUtils.dpToPx(this, 10)));
        recyclerView.setAdapter(adapter);

        if (coupons == null || coupons.isEmpty()) {
            emptyText.setText(R.string.novcouponfound);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        adapter.setCoupons(coupons);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    public final void openServiceTransactions(VCoupon.VCouponService service) {
        Intent intent = new Intent(context, VCouponTransactionListActivity.class);
        intent.putExtra("WalletID", walletId);
        intent.putExtra("ServiceID", service.Id);
        intent.putExtra("ServiceName", service.Name);
        intent.putExtra("ServiceUrl", service.LogoUrl);
        startActivity(intent);
    }

    /**
     * Rows are the vouchers (type 0) each followed by its services (type 1).
     */
    public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public LayoutInflater inflater;
        public List rows = new ArrayList();

        public CouponAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public void setCoupons(List<VCoupon> coupons) {
            rows.clear();
            for (VCoupon coupon : coupons) {
                rows.add(coupon);
                if (coupon.Services != null) {
                    rows.addAll(coupon.Services);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof VCoupon ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new CouponViewHolder(inflater.inflate(R.layout.vcoupon_row, parent, false));
            }
            return new ServiceViewHolder(inflater.inflate(R.layout.vcoupon_service_row, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CouponViewHolder) {
                VCoupon coupon = (VCoupon) rows.get(position);
                CouponViewHolder couponHolder = (CouponViewHolder) holder;
                couponHolder.nameView.setText(coupon.Name);
                couponHolder.expiryView.setText(coupon.ExpiryDate);
                return;
            }
            final VCoupon.VCouponService service = (VCoupon.VCouponService) rows.get(position);
            ServiceViewHolder serviceHolder = (ServiceViewHolder) holder;
            serviceHolder.nameView.setText(service.Name);
            serviceHolder.usageView.setText(service.Usage + " / " + service.Limit);
            ImageLoaderHolder.getInstance().load(service.LogoUrl)
                    .placeholder(R.drawable.holder_thumb)
                    .error(R.drawable.holder_thumb)
                    .into(serviceHolder.logoView);
            serviceHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openServiceTransactions(service);
                }
            });
        }

        public class CouponViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView expiryView;

            public CouponViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                expiryView = (TextView) itemView.findViewById(R.id.tv_expiry);
            }
        }

        public class ServiceViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView usageView;
            public ImageView logoView;

            public ServiceViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_service);
                usageView = (TextView) itemView.findViewById(R.id.tv_usage);
                logoView = (ImageView) itemView.findViewById(R.id.img_service);
            }
        }
    }
}
