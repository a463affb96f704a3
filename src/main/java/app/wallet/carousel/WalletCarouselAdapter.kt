/*
 * Shows a swipeable row of wallet cards, one page per WalletItem, through ViewPager's
 * PagerAdapter. Each page is inflated from one of two layouts chosen by chicagoLayout, its
 * background image is hidden when hideCardBackground is set, and a tap on the card is sent to
 * subscribers of events. Changing either flag marks the pages stale and calls
 * notifyDataSetChanged. That makes getItemPosition answer POSITION_NONE, so ViewPager rebuilds the
 * pages with the new setting.
 */
package app.wallet.carousel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter

import app.util.formatCurrencyInLocale

import com.passportparking.mobile.asburypark.R

import io.reactivex.subjects.PublishSubject

class WalletCarouselAdapter(
        private val items: List<WalletItem>,
        private val context: Context) : PagerAdapter() {

    /**
     * Setting this, even to the same value, rebuilds the shown pages, and each rebuilt page reads
     * the new value in instantiateItem.
     */
    var hideCardBackground = false
        set(value) {
            field = value
            needsRefresh = true
            notifyDataSetChanged()
        }

    var chicagoLayout = false
        set(value) {
            field = value
            needsRefresh = true
            notifyDataSetChanged()
        }

    data class WalletItem(
            val offerId: Long,
            val type: String,
            val currency: String,
            val balance: Float?,
            val cost: Float,
            val title: String,
            val color: Int?)

    data class CarouselEvent(val data: WalletItem, val type: EventType) {
        enum class EventType {
            CARD_TAP
        }
    }
    /**
     * A PublishSubject sends a tap only to subscribers present at that moment, and earlier taps
     * are not replayed.
     */
    val events = PublishSubject.create<CarouselEvent>()
    private var needsRefresh: Boolean = false

    /**
     * instantiateItem returns the page view itself as the key, so comparing the key with the view
     * ties them together.
     */
    override fun isViewFromObject(view: View, obj: Any) = view == obj as View

    override fun getCount() = items.size

    /**
     * POSITION_NONE makes ViewPager destroy and re-create that page, so the new layout or
     * background choice takes effect. ViewPager queries every page within notifyDataSetChanged,
     * so the flag is cleared once that has run.
     */
    override fun getItemPosition(obj: Any) = if (needsRefresh) {
        POSITION_NONE
    } else {
        super.getItemPosition(obj)
    }

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        needsRefresh = false
    }

    override fun instantiateItem(container: ViewGroup, position: Int): View {
        val item = items[position]
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view =
            if (chicagoLayout) inflater.inflate(R.layout.view_wallet_pager_item_chicago,container, false)
            else inflater.inflate(R.layout.view_wallet_pager_item,container, false)
        val backgroundImage = view.findViewById<ImageView>(R.id.cardBackground)
        backgroundImage.visibility = if (hideCardBackground) View.GONE else View.VISIBLE
        view.findViewById<ConstraintLayout>(R.id.cardContainer).setOnClickListener { onCardClick(item, it) }
        view.findViewById<AppCompatTextView>(R.id.cardTitle).text = item.title
        // A null balance falls back to cost, so an item with balance null and cost 5.0 shows 5.0
        // formatted in its currency.
        view.findViewById<TextView>(R.id.cardBalance).text = formatCurrencyInLocale(item.balance
                ?: item.cost, item.currency, context)
        // PagerAdapter leaves adding the page to instantiateItem, so it is added here, and
        // destroyItem removes it again.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View?)
    }

    private fun onCardClick(dataItem: WalletItem, it: View) {
        events.onNext(CarouselEvent(dataItem, CarouselEvent.EventType.CARD_TAP))
    }
}
