/*
 * Turns each SessionModel row into one of three layouts chosen by its type. Carousel rows get a
 * horizontal list whose CardAdapter binds one card per session. Quick-park cards send QUICK_PARK
 * with the whole session. Active-session cards redraw their countdown on each value of the model's
 * clockSubject and send ADD_TIME or SESSION_DETAIL_REQ with the session id. Every card event goes
 * out through the model's clicksFromCarousels.
 */
package app.activesessions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activesessions.ActiveSessionsFragment.Event
import app.activesessions.ActiveSessionsFragment.SessionModel
import app.extensions.formatCountdown
import app.ui.base.DiffHeaderAdapter
import com.passportparking.mobile.asburypark.R
import io.parking.core.data.session.Session
import io.reactivex.disposables.Disposable
import wallet.Clock

/**
 * The rows of the active sessions page: a message when there is nothing to show, a spinner while
 * loading, and the carousels of active sessions and of quick parks. Taps on the cards go out on
 * the row's clicksFromCarousels.
 */
class ActiveSessionsAdapter : DiffHeaderAdapter<SessionModel, RecyclerView.ViewHolder>(DIFF) {

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<SessionModel>() {
            // Rows are matched by type alone, so each type is treated as a single row. A new
            // sessions list under the same type fails areContentsTheSame and rebinds that row.
            override fun areItemsTheSame(oldItem: SessionModel, newItem: SessionModel) = oldItem.type == newItem.type
            override fun areContentsTheSame(oldItem: SessionModel, newItem: SessionModel) = oldItem == newItem
        }
    }

    /**
     * A row with a null type falls back to NO_SESSIONS_TYPE, which onCreateViewHolder maps to the
     * message layout.
     */
    override fun getItemViewType(position: Int) = getItem(position).type ?: ActiveSessionsFragment.NO_SESSIONS_TYPE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both carousel types share one layout. Every other type, including the no-sessions
        // fallback, gets the message layout.
        val layout = when (viewType) {
            ActiveSessionsFragment.SESSION_TYPE, ActiveSessionsFragment.QUICK_PARK_TYPE -> R.layout.view_active_sessions_carousel
            ActiveSessionsFragment.LOADING_TYPE -> R.layout.view_active_sessions_loading
            else -> R.layout.view_active_sessions_message
        }
        return RowHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RowHolder).bind(getItem(position))
    }

    private class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(model: SessionModel) {
            // Both lookups are nullable because no single layout holds both views. A view that is
            // missing is simply skipped.
            itemView.findViewById<TextView?>(R.id.sessionRowText)?.text = model.text
            itemView.findViewById<RecyclerView?>(R.id.sessionRowCarousel)?.apply {
                // Every bind builds a fresh layout manager and CardAdapter around the new model,
                // so a rebound row shows its updated sessions.
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = CardAdapter(model)
            }
        }
    }

    /** The cards of one carousel: an active session (countdown, add time) or a quick park. */
    private class CardAdapter(private val model: SessionModel) : RecyclerView.Adapter<CardHolder>() {

        /**
         * A null sessions list gives zero cards, so onBindViewHolder is never reached with null
         * sessions.
         */
        override fun getItemCount() = model.sessions?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            CardHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_active_session_card, parent, false))

        override fun onBindViewHolder(holder: CardHolder, position: Int) {
            holder.bind(model, model.sessions!![position])
        }
    }

    private class CardHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The card's countdown subscription to the model's clock. It stays null for quick-park
         * cards.
         */
        private var ticks: Disposable? = null

        fun bind(model: SessionModel, session: Session) {
            val context = itemView.context
            val quickPark = model.type == ActiveSessionsFragment.QUICK_PARK_TYPE
            itemView.findViewById<TextView>(R.id.sessionCardZone).text = "${session.zone.number} ${session.zone.name}"
            val detail = itemView.findViewById<TextView>(R.id.sessionCardDetail)
            val button = itemView.findViewById<Button>(R.id.sessionCardButton)
            // A recycled card could still be subscribed for a previous session. Disposing here
            // stops that subscription from writing the old countdown into detail.
            ticks?.dispose()
            if (quickPark) {
                // A space number is shown when the session has one; otherwise the vehicle's plate
                // is shown.
                detail.text = session.space?.number ?: session.vehicle?.licensePlateNumber
                button.setText(R.string.quick_park)
                button.setOnClickListener { model.clicksFromCarousels.onNext(Event(Event.CarouselEventType.QUICK_PARK, session)) }
                itemView.setOnClickListener { model.clicksFromCarousels.onNext(Event(Event.CarouselEventType.QUICK_PARK, session)) }
            } else {
                // Filled in immediately so the card is not blank until the clock's first value
                // arrives.
                detail.text = Clock.now().formatCountdown(context, session.endTime)
                ticks = model.clockSubject.subscribe { now -> detail.text = now.formatCountdown(context, session.endTime) }
                button.setText(R.string.add_time)
                // Add time is offered only in zones whose settings allow extensions.
                button.visibility = if (session.zone.settings.extensionsEnabled) View.VISIBLE else View.GONE
                button.setOnClickListener { model.clicksFromCarousels.onNext(Event(Event.CarouselEventType.ADD_TIME, session.id)) }
                // A tap on the card body asks for the session's detail, while the button asks to
                // add time.
                itemView.setOnClickListener { model.clicksFromCarousels.onNext(Event(Event.CarouselEventType.SESSION_DETAIL_REQ, session.id)) }
            }
        }
    }
}
