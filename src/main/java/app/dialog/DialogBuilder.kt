/*
 * Collects dialog settings through chained setters and turns them into a themed
 * android.app.AlertDialog in build(), which show() also runs on first use. Setters that shape the
 * dialog call ensureNotBuilt and throw IllegalStateException once it exists, while the button
 * callbacks and autoDismiss stay settable afterwards. build() takes a custom view, an input field
 * or a progress indicator, in that priority. A choice list made from items plus an items callback
 * then becomes the content, wrapped with the message in a DialogLayout. After creation the window
 * is recoloured through tintViews, and each configured button gets a DialogButtonClickListener.
 */
package app.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.progressindicator.LinearProgressIndicator

import app.common.LengthRange
import app.log.Logger2
import app.theme.AppColors
import app.theme.ThemeManager
import app.util4.AppUtils
import app.widget.IconClickHandler

import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.UiCensorship
import pl.bralavia.funnyweather.dialog.DialogLayout
import pl.bralavia.funnyweather.support.ColorCircleView

class DialogBuilder(
    val context: Context,
    val colors: AppColors,
) {

    /**
     * A BaseActivity supplies the colours of its theme delegate; any other context gets a
     * ThemeManager snapshot.
     */
    constructor(
        context: Context
    ) : this(
        context,
        if (context is BaseActivity) context.themeDelegate.colors
        else ThemeManager.getInstance().getSnapshot(context, false)
    )

    /**
     * Read once from colors at construction; only positiveColor can be reassigned, and build
     * applies whatever value it holds at that point.
     */
    val titleColor = colors.card
    var positiveColor = colors.recyclerText
    val neutralColor = colors.recyclerText
    val negativeColor = colors.recyclerText

    var icon: Drawable? = null

    /**
     * For the title, the message and the positive and negative buttons, build prefers the
     * CharSequence form when both forms are set.
     */
    var title: CharSequence? = null
    var titleRes: Int? = null
    var message: CharSequence? = null
    var messageRes: Int? = null

    var positiveText: CharSequence? = null
    var positiveTextRes: Int? = null
    var positiveCallback: OnDialogButtonListener? = null
    var neutralText: CharSequence? = null
    var neutralTextRes: Int? = null
    var neutralCallback: OnDialogButtonListener? = null
    var negativeText: CharSequence? = null
    var negativeTextRes: Int? = null
    var negativeCallback: OnDialogButtonListener? = null

    var cancelable = false
    var inputCallback: DialogSpec? = null
    var inputRange: LengthRange? = null
    var inputField: EditText? = null

    var items: Array<CharSequence>? = null
    var itemsCallback: ListOptionHandler? = null
    var selection: ChoiceListState? = null

    var progress: ButtonState? = null
    var contentView: SummaryRow? = null
    var customView: View? = null

    var dialog: AlertDialog? = null
    var layout: DialogLayout? = null

    var autoDismiss = true
    var inputType: Int? = null

    var cancelListener: Runnable? = null
    var dismissListener: Runnable? = null

    /**
     * Turns resource ids into censored strings via getCensoredString, and censors plain text via
     * censor.
     */
    val stringResolver = LocaleHelper.getLocalizedStrings(context)

    fun build(): DialogBuilder {
        // A second call, including one after show() has built the dialog, throws
        // IllegalStateException.
        ensureNotBuilt()

        val builder = AlertDialog.Builder(context)
        // A null listener is enough for AlertDialog to show the button; the real handlers are put
        // on the button views after create(), replacing AlertDialog's own click handling.
        negativeText?.let { builder.setNegativeButton(it, null) }
            ?: negativeTextRes?.let {
                builder.setNegativeButton(
                    stringResolver.getCensoredString(context, it), null
                )
            }
        // The neutral button is added only from neutralTextRes.
        neutralTextRes?.let {
            builder.setNeutralButton(
                stringResolver.getCensoredString(context, it), null
            )
        }
        positiveText?.let { builder.setPositiveButton(it, null) }
            ?: positiveTextRes?.let {
                builder.setPositiveButton(
                    stringResolver.getCensoredString(context, it), null
                )
            }


        val actualContentView = customView
        val colors = this.colors
        val callback = inputCallback
        // Only one branch runs: a custom view beats the input field, which beats the progress
        // indicator.
        when {
            actualContentView != null ->
                builder.setView(actualContentView)

            callback != null -> {
                val editText = EditText(context)
                // Stored so the end of build can give the field side margins.
                inputField = editText

                if (callback.title != null)
                    editText.setHint(callback.title!!)

                if (callback.message != null)
                    editText.setText(callback.message!!)

                // An input type with both the number class and the decimal flag gets a
                // DigitsKeyListener instead of setInputType; for example, TYPE_CLASS_NUMBER alone
                // goes through setInputType.
                inputType?.let { inputType ->
                    if ((inputType and InputType.TYPE_CLASS_NUMBER) != 0
                        && (inputType and InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0
                    ) {
                        // Decimal input accepts both comma and dot as the separator
                        editText.keyListener = DigitsKeyListener.getInstance("01234567890,.")
                    } else {
                        editText.setInputType(inputType)
                    }
                }

                editText.apply {
                    setTextColor(colors.background)
                    setHintTextColor(context.getColor(R.color.white_a64))
                    val accent = colors.recyclerText
                    setHighlightColor(accent)
                    setLinkTextColor(accent)
                }

                // The watcher is attached only when the spec carries an inputListener.
                if (callback.inputListener != null) {
                    editText.addTextChangedListener(InputTextWatcher(this))
                }
                builder.setView(editText)
                // Delayed by 64 ms because at build time the field is not yet in a shown window;
                // the runnable gets this builder and 0.
                editText.postDelayed(FocusKeyboardRunnable(this, 0), 64)
            }

            progress != null -> {
                contentView = progress!!.run {
                    val view: ColoredProgressView

                    // enabled picks an indeterminate circular indicator; otherwise the result is a
                    // determinate linear bar whose max is labelResId, so a value of 100 means the
                    // bar is full at progress 100.
                    if (enabled) {
                        view = ColoredProgressView(
                            context, R.layout.pro_progress_circle_material_2,
                            R.id.pro_progress_bar_material, 0
                        )
                        (view.contentView as CircularProgressIndicator)
                            .isIndeterminate = true
                    } else {
                        view = ColoredProgressView(
                            context, R.layout.pro_progress_linear_material,
                            R.id.pro_progress_bar_material, 1
                        )
                        (view.contentView as LinearProgressIndicator)
                            .isIndeterminate = false
                    }

                    view.setColors(colors)
                    (view.contentView as ProgressBar).max = labelResId
                    view
                }
            }
        }

        // The custom title view replaces the default one. It is set even when there is no title,
        // only hidden as GONE, while setTitle also receives the text when there is one.
        val titleView = TextView(context)
        // 16dp in pixels, used for the title's padding and later for the input field's side
        // margins.
        val padding = AppUtils.dpToPx(context, 16)
        titleView.setPadding(padding, padding, padding, padding)


        when {
            title != null -> {
                builder.setTitle(title)
                titleView.text = title
            }

            titleRes != null -> {
                val localizedTitle = stringResolver.getCensoredString(context, titleRes!!)
                builder.setTitle(localizedTitle)
                titleView.text = localizedTitle
            }

            else -> titleView.visibility = View.GONE
        }

        titleView.setTextAppearance(android.R.style.TextAppearance_Material_DialogWindowTitle)
        titleView.setTextColor(titleColor)

        builder.setCustomTitle(titleView)
        builder.setCancelable(cancelable)


        // content
        if (itemsCallback != null && items == null) {
            // Only logged: build goes on and the dialog simply has no list.
            Logger2.error("DialogWrapper", "items() not called")
        }

        val itemList = items
        if (itemList != null) { // List check!
            if (itemsCallback == null) {
                Logger2.error(
                    "DialogWrapper",
                    "items() called, but neither itemsCallbackMultiChoice() nor " +
                            "itemsCallbackSingleChoice"
                )
            } else {
                var adapter: CheckListAdapter

                // A MultiChoiceSpec gets the multi-choice adapter; any other callback is cast to
                // PreselectedIndexSpec, so a callback of a third type throws ClassCastException.
                if (itemsCallback is MultiChoiceSpec) {
                    val itemSelection = MultiChoiceSelection(
                        itemList,
                        itemsCallback as MultiChoiceSpec
                    )

                    adapter = ColorCheckListAdapter(context, itemSelection, this, colors)
                    selection = itemSelection
                } else {
                    val spec = itemsCallback as PreselectedIndexSpec
                    val picker = ChoiceItems(
                        itemList, spec, itemList.size
                    )

                    // A null index becomes -1. itemsCallbackSingleChoice stores any negative
                    // preselection as null, so a preselection of -5 ends up here as -1.
                    picker.selectedIndex = spec.index ?: -1
                    adapter = SingleChoiceAdapter(context, picker, this, colors)
                    selection = picker
                }

                val scrollView =
                    SummaryRow(context, R.layout.pro_file_picker_recycler_view, R.id.file_list)
                val recyclerView = scrollView.contentView as RecyclerView
                recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                recyclerView.adapter = adapter

                app.util2.AppUtils.setEdgeEffectColor(
                    recyclerView,
                    colors.accent
                )

                // The list becomes the content even if the progress branch above set one.
                contentView = scrollView
            }
        }

        // With a content view, the message becomes its summary and the DialogLayout wrapper is
        // installed with setView, which replaces any view set earlier, such as a custom view or
        // input field. Without one, the message goes into AlertDialog's own message area.
        if (contentView != null) {
            when {
                message != null -> {
                    contentView!!.setSummary(message!!)
                }

                messageRes != null -> {
                    contentView!!.setSummary(
                        stringResolver.getCensoredString(
                            context,
                            messageRes!!
                        )
                    )
                }
            }
            this.layout = DialogLayout(context)
            layout!!.layout = contentView!!
            builder.setView(layout)
        } else {
            when {
                message != null -> {
                    builder.setMessage(message)
                }

                messageRes != null -> {
                    builder.setMessage(
                        stringResolver.getCensoredString(context, messageRes!!)
                    )
                }
            }
        }

        if (cancelListener != null)
            builder.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(dialog: DialogInterface?) {
                    cancelListener!!.run()
                }

            })

        icon?.let(builder::setIcon)

        if (dismissListener != null) {
            builder.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    dismissListener!!.run()
                }

            })
        }

        // Calling create() on the dialog builds its view hierarchy now, so findViewById and
        // getButton below find views; before that, getButton returns null and setTextColor would
        // throw.
        this.dialog = builder.create().apply {
            create()
            val contentView = findViewById<ViewGroup>(android.R.id.content)
            if (contentView != null) {
                // The content container gets appBarText as its background, as a new ColorDrawable
                // when it has none or as a tint on the existing one, unless it is a
                // ColorCircleView.
                val windowBackgroundColor = colors.appBarText

                if (contentView !is ColorCircleView) {
                    contentView.background.let { background ->
                        if (background == null) {
                            contentView.background = ColorDrawable(windowBackgroundColor)
                        } else {
                            AppUtils.tintDrawable(background, windowBackgroundColor)
                        }
                    }
                }

                // The first child's tree gets colour 0, fully transparent in ARGB, so views there
                // without a background receive a transparent ColorDrawable.
                tintViews(contentView.getChildAt(0), 0)
            } else {
                // Fallback when there is no content container: the whole decor view tree gets
                // appBarText.
                window?.let { window ->
                    tintViews(window.decorView, colors.appBarText)
                }
            }


            findViewById<TextView?>(android.R.id.message)
                ?.setTextColor(colors.background)
            findViewById<TextView?>(R.id.expandable_dialog_message)
                ?.setTextColor(colors.background)

            getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(positiveColor)
            getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(neutralColor)
            getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(negativeColor)

            // Handlers go only on buttons that were configured, with index 0 for positive, 1 for
            // negative and 2 for neutral. What a click then does, including any dismissal, is up
            // to DialogButtonClickListener.
            if (!(positiveTextRes == null && positiveText == null)) {
                getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                    DialogButtonClickListener(
                        this@DialogBuilder,
                        0
                    )
                )
            }
            if (!(negativeTextRes == null && negativeText == null)) {
                getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
                    DialogButtonClickListener(
                        this@DialogBuilder,
                        1
                    )
                )
            }
            if (neutralTextRes != null) {
                getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(
                    DialogButtonClickListener(
                        this@DialogBuilder,
                        2
                    )
                )
            }
        }

        // The field gets left and right margins equal to the 16dp title padding; when it has no
        // layout params yet, new full-width, wrap-content ones are made.
        if (inputField != null) {
            var params =
                inputField!!.getLayoutParams() as ViewGroup.MarginLayoutParams?
            if (params == null) {
                params = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            params!!.leftMargin = padding
            params.rightMargin = padding
            inputField!!.setLayoutParams(params)
        }
        return this
    }

    /**
     * Guards the setters that shape the built dialog; check throws IllegalStateException with this
     * message.
     */
    fun ensureNotBuilt() {
        check(dialog == null) { "This method cannot be used when dialog has already been built" }
    }

    fun message(messageRes: Int): DialogBuilder {
        ensureNotBuilt()
        this.messageRes = messageRes
        return this
    }

    fun message(text: CharSequence?): DialogBuilder {
        ensureNotBuilt()
        this.message = text
        return this
    }

    /** The content is the dialog's message. */
    fun content(messageRes: Int): DialogBuilder = message(messageRes)

    /**
     * Stores an IconClickHandler made from these values as inputCallback, which makes build create
     * an EditText whose hint and text come from its title and message. The cancelable value goes
     * into that handler, not into this builder's cancelable field.
     */
    fun input(
        title: String?,
        message: String?,
        cancelable: Boolean,
        callback: OnInputSubmitListener?,
    ): DialogBuilder {
        ensureNotBuilt()

        inputCallback = IconClickHandler(cancelable, title, message, callback)
        return this
    }

    fun inputType(type: Int): DialogBuilder {
        ensureNotBuilt()
        inputType = type
        return this
    }

    /**
     * Returns Unit, unlike most setters here, so it cannot be chained.
     */
    fun inputRange(min: Int, max: Int) {
        ensureNotBuilt()
        inputRange = LengthRange().apply {
            this.min = min
            this.max = max
        }
    }

    /**
     * Censors each string of the array resource. If an items callback is already set, it receives
     * the new array, so items and callback may be set in either order. This overload also returns
     * Unit.
     */
    fun items(itemsRes: Int) {
        ensureNotBuilt()

        items = context.getResources().getStringArray(itemsRes).run {
            Array(size) { index ->
                stringResolver.censor(get(index))
            }
        }

        itemsCallback?.setItems(
            items!!
        )
    }

    fun items(items: Array<out CharSequence>): DialogBuilder {
        ensureNotBuilt()

        // The spread copies into a new Array<CharSequence>, so later changes to the caller's array
        // do not reach the list.
        this.items = arrayOf<CharSequence>(*items)

        itemsCallback?.setItems(
            this.items!!
        )
        return this
    }

    fun itemsCallbackMultiChoice2(
        callback: OnMultiChoiceListener,
        disableWhenEmpty: Boolean,
        selected: BooleanArray?,
    ): DialogBuilder {
        ensureNotBuilt()

        // Replaces any earlier items callback; items already set are handed to it now, otherwise
        // items() hands them over later.
        val helper = MultiChoiceSpec(callback, disableWhenEmpty, selected)

        itemsCallback = helper
        items?.let(helper::setItems)
        return this
    }

    fun itemsCallbackSingleChoice(
        preselectedIndex: Int,
        callback: OnSingleChoiceListener?,
    ) {
        ensureNotBuilt()

        // A negative preselection is stored as null, which build turns into -1.
        itemsCallback = PreselectedIndexSpec(
            if (preselectedIndex < 0) null else preselectedIndex,
            callback
        ).also {
            items?.let(it::setItems)
        }
    }

    fun negativeTextRes(cancelR: Int): DialogBuilder {
        ensureNotBuilt()
        negativeTextRes = cancelR
        return this
    }

    fun neutralTextRes(onR: Int): DialogBuilder {
        ensureNotBuilt()
        neutralTextRes = onR
        return this
    }

    fun positiveTextRes(cancelR: Int): DialogBuilder {
        ensureNotBuilt()
        positiveTextRes = cancelR
        return this
    }

    /**
     * Shows a built dialog only if it is not already showing, and otherwise builds it first.
     * BadTokenException, thrown when the window token is no longer valid, such as for a finished
     * activity, is swallowed so the call does nothing.
     */
    fun show() {
        if (dialog != null) {
            if (!dialog!!.isShowing())
                try {
                    dialog!!.show()
                } catch (ignored: WindowManager.BadTokenException) {
                }
            return
        }

        build()
        try {
            dialog!!.show()
        } catch (ignored: WindowManager.BadTokenException) {
        }
    }

    fun dismiss() {
        // Throws IllegalStateException if neither build nor show has run.
        ensureBuilt()
        dialog!!.dismiss()
    }

    fun ensureBuilt() {
        check(dialog != null) { "Dialog not built yet" }
    }

    fun title(titleRes: Int): DialogBuilder {
        ensureNotBuilt()
        this.titleRes = titleRes
        return this
    }

    fun positiveText(textRes: Int): DialogBuilder = positiveTextRes(textRes)

    fun neutralText(textRes: Int): DialogBuilder = neutralTextRes(textRes)

    fun negativeText(textRes: Int): DialogBuilder = negativeTextRes(textRes)

    /**
     * Not guarded by ensureNotBuilt, so it can still change after build, as can the onPositive,
     * onNeutral and onNegative callbacks.
     */
    fun autoDismiss(autoDismiss: Boolean): DialogBuilder {
        this.autoDismiss = autoDismiss
        return this
    }

    fun onPositive(callback: OnDialogButtonListener?): DialogBuilder {
        positiveCallback = callback
        return this
    }

    fun onNeutral(callback: OnDialogButtonListener?): DialogBuilder {
        neutralCallback = callback
        return this
    }

    fun onNegative(callback: OnDialogButtonListener?): DialogBuilder {
        negativeCallback = callback
        return this
    }

    fun onDismiss(listener: Runnable?): DialogBuilder {
        // Guarded because build installs the OnDismissListener only when dismissListener is
        // non-null at that time, so a listener set afterwards would never run.
        ensureNotBuilt()
        dismissListener = listener
        return this
    }

    companion object {
        /**
         * Walks the tree depth-first. Every view except a ColorCircleView gets the colour, either
         * as a new ColorDrawable or as a tint of its existing background, and a ColorCircleView
         * that is a ViewGroup still has its children visited.
         */
        @JvmStatic
        fun tintViews(view: View, color: Int) {
            if (view !is ColorCircleView) {
                view.background.let { background ->
                    if (background == null) {
                        view.background = ColorDrawable(color)
                    } else {
                        AppUtils.tintDrawable(background, color)
                    }
                }
            }

            if (view is ViewGroup) {
                val childCount = view.childCount
                var i = 0
                while (i < childCount) {
                    tintViews(view.getChildAt(i), color)
                    i++
                }
            }
        }

        /**
         * Sets the field's error to censored text made of stringRes formatted with minLength, a
         * space, and the msg_characters plural chosen by minLength. inputField must be non-null,
         * otherwise the !! throws NullPointerException.
         */
        @JvmStatic
        fun showInputError(
            builder: DialogBuilder, stringResolver: UiCensorship,
            inputField: EditText?, @StringRes stringRes: Int,
            minLength: Int,
        ) {
            val resources: Resources = builder.context.resources
            val string: String = resources.getString(stringRes, minLength)

            inputField!!.error =
                stringResolver.censor(
                    "$string ${
                        resources.getQuantityString(
                            R.plurals.msg_characters, minLength
                        )
                    }"
                )
        }
    }
}
