/*
 * Lists payment wallets from a list supplied by the caller and reports a tap as a wallet payment
 * choice. Each row shows the wallet label and a rounded icon loaded with Glide. Tapping the icon
 * calls onMethodChosen and then onPaymentDataReady with method wallet and the wallet id. The list
 * can be replaced later through setWallets. The listener must be non-null, because clicks call it
 * directly.
 */
package app.payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.AppUtils;

import java.util.List;

import org.json.JSONObject;

public class WalletAdapter extends RecyclerView.Adapter {
    /**
     * The elements must be WalletInfo objects, since bindViewHolder casts each one. The list must
     * be non-null, since getItemCount reads its size.
     */
    List wallets;
    private Context context;
    private PaymentListener listener;

    public void bindViewHolder(WalletViewHolder viewHolder, int i) {
        viewHolder.bind((WalletInfo) this.wallets.get(i));
    }

    public WalletAdapter(List list, Context context, PaymentListener paymentListener) {
        this.listener = paymentListener;
        this.wallets = list;
        this.context = context;
    }

    @Override
    public WalletViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate =
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.payment_wallet_item, viewGroup, false);
        return new WalletViewHolder(inflate);
    }

    /**
     * Replaces the whole list and redraws every row, as notifyDataSetChanged does not track which
     * items changed.
     */
    public void setWallets(List list) {
        this.wallets = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.wallets.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindViewHolder((WalletViewHolder) holder, i);
    }

    class WalletViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;

        WalletViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.iconView = (ImageView) view.findViewById(R.id.icon);
        }

        /**
         * The choice is announced before the JSON is built, so the listener learns the method even
         * if building the payment data fails. Such failures are only logged.
         */
        private void onWalletClicked(WalletInfo walletInfo, View view) {
            WalletAdapter.this.listener.onMethodChosen("wallet", walletInfo.getLabel());
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("method", "wallet");
                jSONObject.put("wallet", walletInfo.getWalletId());
                WalletAdapter.this.listener.onPaymentDataReady(jSONObject);
            } catch (Exception e) {
                Log.d(WalletAdapter.class.getSimpleName(), e.toString());
            }
        }

        /**
         * Rows are recycled, so the label, the icon and the click listener are all reset on each
         * bind for the wallet now shown.
         */
        void bind(WalletInfo walletInfo) {
            this.titleView.setText(walletInfo.getLabel());
            com.bumptech.glide.Glide.with(WalletAdapter.this.context)
                    .asBitmap()
                    .load(walletInfo.getIconUrl())
                    .into(
                            new com.bumptech.glide.request.target.BitmapImageViewTarget(this.iconView) {
                                @Override
                                public void onResourceReady(Bitmap obj, com.bumptech.glide.request.transition.Transition transition) {
                                    showBitmap((Bitmap) obj, transition);
                                }

                                public void showBitmap(Bitmap bitmap, com.bumptech.glide.request.transition.Transition transition) {
                                    iconView.setImageDrawable(
                                            AppUtils.toRoundedDrawable(WalletAdapter.this.context, bitmap));
                                }
                            });
            // Only the icon responds to taps, not the whole row.
            this.iconView.setOnClickListener(
                    view -> onWalletClicked(walletInfo, view));
        }
    }
}
