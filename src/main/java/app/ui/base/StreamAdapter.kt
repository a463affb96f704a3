package app.ui.base

import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * A [RecyclerView.Adapter] that publishes [T] items in a stream.
 */
abstract class StreamAdapter<T: Any>: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /** The subject used to publish items in the stream. */
  protected val subject = PublishSubject.create<T>()

  /** An [Observable] stream of published items. */
  val stream: Observable<T> = subject

}
