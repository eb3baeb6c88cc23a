/*
 * Backs a RecyclerView of ideas with a SelectionState, kept in the order chosen by sortingMode.
 * Each row is bound with its owner, text, rating, date and icons. The sort callback is picked from
 * sortingMode once, when ideaList is built, so a later change to sortingMode does not reorder the
 * current list. addIdea and replaceIdea check Idea.isValid first; an invalid idea is only reported
 * and never stored. A main-thread handler and a private worker thread are created at construction,
 * and onDestroy must be called to stop them.
 */
package app.ideas

import android.content.SharedPreferences
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.log.Logger2
import app.dialog.PhraseEditorDialog
import logging.LogLevel
import reporting.ErrorReporter
import app.theme.AppColors
import app.util2.SelectionState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import pl.bralavia.funnyweather.b.UnreachableStatementError
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.ThemedAdapter
import pl.bralavia.funnyweather.UiCensorship
import pl.bralavia.funnyweather.databaseobjects.Idea

class IdeasAdapter(
  @JvmField var sortingMode: Int,
  appColors: AppColors,
  internal val mPrefs: SharedPreferences,
  private val textFormatter: UiCensorship
) : ThemedAdapter(appColors) {
  /**
   * The pattern is built once from the default locale at construction, so a later locale change is
   * not picked up.
   */
  private val dateFormat: SimpleDateFormat
  private val mainHandler: Handler
  /**
   * Bound to the worker thread's looper; onDestroy quits that looper, which ends the thread.
   */
  internal val backgroundHandler: Handler
  /**
   * Starts with capacity 512 and keeps rows in the order set by the callback from createSorter.
   */
  @JvmField var ideaList: SelectionState<Idea>
  private lateinit var recyclerView: RecyclerView
  /**
   * Becomes true 128 ms after row 0 is bound, but only while the discovery preference is still
   * false.
   */
  private var hasShownDiscovery: Boolean = false
  internal var pendingDialog: PhraseEditorDialog? = null

  init {
    val locale = Locale.getDefault()
    dateFormat = SimpleDateFormat(DateFormat.getBestDateTimePattern(locale,
        "jj:mm dd MMM, yyyy"), locale)
    mainHandler = Handler(Looper.getMainLooper())
    val worker = HandlerThread("LFW_IdeasAdapter")
    worker.start()
    // createSorter reads sortingMode, and the primary constructor has already assigned it before
    // this init block runs.
    ideaList = SelectionState(Idea::class.java, createSorter(), 512)
    backgroundHandler = Handler(worker.looper)
  }

  override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
    this.recyclerView = recyclerView
    super.onAttachedToRecyclerView(recyclerView)
  }

  override fun getItemCount(): Int {
    return ideaList.size
  }

  override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
    val holder = genericHolder as IdeaViewHolder
    // A null entry leaves the recycled row showing whatever it showed before.
    val idea = ideaList[position] ?: return
    // The delayed post only flips the in-memory flag and never writes the preference, so this
    // check repeats on every bind of row 0 until the flag becomes true.
    if (position == 0 && !hasShownDiscovery && !mPrefs.getBoolean(PREF_DISCOVERED_IMPORT, false)) {
      mainHandler.postDelayed(
          { hasShownDiscovery = true },
          128)
    }
    holder.subtitleText.text = textFormatter.censor(idea.ownerName)
    holder.titleText.text = textFormatter.censor(idea.content)
    val formattedIdeaCount = holder.activity.resources.getQuantityString(
        R.plurals.n_ideas, idea.rating.toInt(), idea.rating)
    holder.ratingText.text = formattedIdeaCount
    val date = dateFormat.format(Date(idea.lgetLongTimestamp()))
    holder.dateText.text = date
    val mine = idea.isMine
    val iconShare = holder.firstIcon
    val iconShowCount = holder.secondIcon
    // Your own ideas show the share icon and hide the count icon; other ideas show only the count
    // icon.
    if (mine) {
      iconShare.visibility = View.VISIBLE
      iconShare.setOnClickListener(IdeaItemClickListener(holder, idea))
      iconShowCount.visibility = View.GONE
    } else {
      iconShare.visibility = View.GONE
      iconShowCount.visibility = View.VISIBLE
    }
    val phrase = idea.asPhrase()
    val countText = holder.countText
    if (phrase != null) {
      countText.text = phrase.phraseInfo.describe(holder.activity)
    } else {
      countText.text = null
    }
    // This listener is attached in both branches, even when the icon is hidden.
    iconShowCount.setOnClickListener(IdeaItemClickListener(idea, holder))
    val iconEdit = holder.thumbnailIcon
    val clickListener = MultiClickListener(phrase, idea, this, holder, 1)
    iconEdit.setOnClickListener(clickListener)
    // Every text and icon in the row is tinted with the theme's appBar color.
    val color = colors.appBar
    holder.ratingText.setTextColor(color)
    holder.subtitleText.setTextColor(color)
    holder.titleText.setTextColor(color)
    holder.dateText.setTextColor(color)
    iconShare.setColorFilter(color)
    iconEdit.setColorFilter(color)
    countText.setTextColor(color)
    iconShowCount.setColorFilter(color)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    val root = inflater.inflate(R.layout.activity_phrase, parent, false)
    return IdeaViewHolder(root)
  }

  fun createSorter(): IdeaSortedListCallback {
    val cb: IdeaSortedListCallback
    // Maps each mode to a callback kind: popularity to 0, poster to 1, date to 2 and mine to 3. An
    // unknown mode raises a soft assert and falls back to the date kind.
    cb = when (sortingMode) {
      SORT_BY_POPULARITY -> IdeaSortedListCallback(this, 0)
      SORT_BY_DATE_POSTED -> IdeaSortedListCallback(this, 2)
      SORT_BY_POSTER -> IdeaSortedListCallback(this, 1)
      SORT_MINE -> IdeaSortedListCallback(this, 3)
      else -> {
        Logger2.softAssert(false, UnreachableStatementError(sortingMode))
        IdeaSortedListCallback(this, 2)
      }
    }
    return cb
  }

  fun addIdea(idea: Idea) {
    if (!Idea.isValid(idea)) {
      ErrorReporter.reportError(LogLevel.IDEAS_DB_ERR, "IdeasAdapter",
          "add: invalid idea: $idea")
      return
    }
    ideaList.add(idea, true)
  }

  internal fun replaceIdea(idea: Idea, pos: Int) {
    if (!Idea.isValid(idea)) {
      ErrorReporter.reportError(LogLevel.IDEAS_DB_ERR, "IdeasAdapter",
          "set: invalid idea: $idea")
      return
    }
    val selectionState = ideaList
    val current = selectionState.get(pos)
    // The same instance handed back counts as changed
    var contentChanged = true
    if (current !== idea)
      contentChanged = !selectionState.callback.areContentsTheSame(current, idea)
    // A different instance that compares as 0 can keep its slot. Otherwise the row must be removed
    // and added again to find its sorted position.
    var toReAdd = true
    if (current !== idea) {
      toReAdd = selectionState.callback.compare(current, idea) != 0
    }
    if (!toReAdd) {
      // The sort position is unchanged, so the idea is overwritten in place, and a change is
      // reported only when the contents differ.
      selectionState.set(pos, idea)
      if (contentChanged) {
        selectionState.callback.onChanged(pos, 1)
      }
      return
    }
    if (contentChanged) {
      selectionState.callback.onChanged(pos, 1)
    }
    // The row is removed and added back so SelectionState places it by its new sort key. For
    // example, removing at 3 and landing at 5 reports onMoved(3, 5).
    selectionState.remove(pos, false)
    val i = selectionState.add(idea, false)
    if (pos != i) {
      selectionState.callback.onMoved(pos, i)
    }
  }

  /** Drops every row, e.g. before a new query delivers its children again. */
  internal fun clear() {
    ideaList.clear()
  }

  /** Position of the row whose idea has [uid], or -1. */
  internal fun indexOfUid(uid: String?): Int {
    // A linear scan that returns the first match; a null uid matches only an idea whose uid is
    // also null.
    for (i in 0 until ideaList.size) if (ideaList[i].uid == uid) return i
    return -1
  }

  internal fun removeUid(uid: String) {
    val pos = indexOfUid(uid)
    // An unknown uid leaves the list unchanged.
    if (pos >= 0) ideaList.removeItemAt(pos)
  }

  /** Ends the worker thread; the adapter takes no more background work after this. */
  fun onDestroy() {
    // Pending posts on both handlers, including the discovery flag, are dropped before the worker
    // looper quits.
    mainHandler.removeCallbacksAndMessages(null)
    backgroundHandler.removeCallbacksAndMessages(null)
    backgroundHandler.looper.quitSafely()
  }

  override fun toString(): String {
    return "IdeasAdapter{list=$ideaList" +
        ", mSortingMode=" + sortingMode +
        ", shownDiscovery=" + hasShownDiscovery +
        ", mRecyclerView=" + (if (::recyclerView.isInitialized) recyclerView else null) +
        '}'
  }

  companion object {
    internal val SORT_BY_POPULARITY = 1
    internal val SORT_BY_DATE_POSTED = 2
    private val PREF_DISCOVERED_IMPORT = "idea_import_discovered"
    internal val SORT_BY_POSTER = -1
    internal val SORT_MINE = -2
  }
}
