/*
 * Builds an editable text sticker: an invisible EditText feeds a preview TextView, whose font,
 * colors, shadow, gradient or emboss can be changed through four lazily inflated control panels or
 * randomized. The preview is then cropped from its drawing cache and written as a PNG. onCreate
 * reads the optional input text and scales the shadow limit to the screen height. onViewCreated
 * wires the buttons and calls initSampleViews to set defaults and build the font list, and
 * onResume attaches the text watcher and shows the panel chosen by controlMode. Style state such
 * as shadow offsets, background color and alpha, and the selected font lives in fields shared by
 * the panels and randomizeStyle, and saving reports the file path and text through
 * OnImageSavedListener before closing the fragment.
 */
package app.sticker.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.EmbossMaskFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import app.base2.BaseApp
import app.collage.ArrayRes
import app.collage.DrawableRes
import app.collage.IdRes
import app.collage.LayoutRes
import app.collage.StringRes
import app.log.AppLog
import app.util.FileUtils
import app.util.FileUtils2
import app.util.PathUtils
import app.util.TimeGreeting
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.text.DateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Random

class TextEditorFragment : Fragment(), View.OnClickListener {
    /**
     * Shadow color, offsets and blur radius are kept here so the shadow panel's color strip and
     * seek bars can each change one part and reapply the whole setShadowLayer call;
     * initSampleViews sets the defaults 5f, 8, 8 and Color.RED.
     */
    private var shadowColor = 0
    private var shadowDx = 0
    private var shadowDy = 0
    private var shadowRadius = 0f
    /**
     * bgColor holds the RGB picked from the background strip and bgAlpha the 0 to 255 alpha from
     * the seek bar; they are merged into one ARGB value whenever either changes.
     */
    private var bgColor = 0
    private var bgAlpha = 0
    /**
     * sampleText is the text last typed or first chosen, restored into the preview on each
     * onResume; inputText comes from the fragment arguments.
     */
    private var sampleText: String? = null
    private var inputText: String? = null
    private var imageSavedListener: OnImageSavedListener? = null

    // Random Text Style
    private var gradientColors = intArrayOf(
        Color.RED,
        Color.MAGENTA,
        Color.GREEN,
        Color.GRAY,
        Color.BLUE,
        Color.YELLOW,
        Color.WHITE
    )
    /**
     * One Random instance serves randomColor, shuffleArray and every random choice in
     * randomizeStyle, randomShadow and randomEmboss.
     */
    private var random = Random()
    /**
     * Light direction vector for EmbossMaskFilter, refilled on every randomEmboss call.
     */
    private var embossValues = FloatArray(3)

    // Views
    private var editText: EditText? = null
    private var sampleTv: TextView? = null
    private var textButton: ImageButton? = null
    private var fontButton: ImageButton? = null
    private var colorButton: ImageButton? = null
    private var shadowButton: ImageButton? = null
    private var presetStub: ViewStub? = null
    private var fontStub: ViewStub? = null
    private var colorStub: ViewStub? = null
    private var shadowStub: ViewStub? = null
    /**
     * Roots of the inflated ViewStubs; each stays null until its panel is first shown and is
     * cleared in onDestroyView, so a recreated view inflates its own stubs.
     */
    private var presetView: View? = null
    private var fontView: View? = null
    private var colorView: View? = null
    private var shadowView: View? = null
    /**
     * Measured by the global layout listener in initSampleViews as the height hidden below the
     * visible window frame.
     */
    private var keyboardHeight = 0
    /**
     * Set true once a user font file is applied in handleCustomFont, which stops randomizeStyle
     * from replacing the font; picking a font in the grid sets it back to false.
     */
    private var fontChanged = false
    private var presetTexts: Array<String?>? = null
    private var pickerBitmap: Bitmap? = null
    /**
     * Holds the id of the last clicked control button; updateControlView compares it with the
     * button ids to choose which panel to show.
     */
    private var controlMode = 0
    /**
     * Suffix for cache file names, raised only after a successful save so each saved image of this
     * fragment instance gets its own name.
     */
    private var imageCounter = 0
    /**
     * Created in initSampleViews, attached in onResume and removed in onPause, so it is registered
     * once per resume.
     */
    private var textWatcher: TextWatcher? = null
    /**
     * Built once by loadFontList in the order user files, asset files, resource fonts; that order
     * decides which font sits at the default index 5 and at each grid position.
     */
    private var fontList: MutableList<FontItem?>? = ArrayList()
    private var selectedFont: FontItem? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AppLog.debugWithTag(TAG, "onCreateView() Starts")
        return inflater.inflate(LayoutRes.h, container, false)
    }

    /**
     * Only the lazily inflated panels are cleared; updateControlView tests them for null to decide
     * whether to inflate, so stale roots would stop the stubs of a new view hierarchy from ever
     * being inflated.
     */
    override fun onDestroyView() {
        presetView = null
        fontView = null
        colorView = null
        shadowView = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        AppLog.debugWithTag(TAG, "onPause()")
        // Removing the watcher here pairs with adding it in onResume, so repeated resumes do not
        // stack listeners.
        editText?.removeTextChangedListener(textWatcher)
    }

    fun setOnImageSavedListener(listener: OnImageSavedListener?) {
        imageSavedListener = listener
    }

    override fun onResume() {
        super.onResume()
        AppLog.debugWithTag(TAG, "onResume()")
        // The input is cleared before the watcher is attached, so the clearing does not overwrite
        // sampleText with an empty string, and the preview keeps showing the stored sampleText.
        editText?.setText("")
        editText?.addTextChangedListener(textWatcher)
        AppLog.debugWithTag(TAG, "sampleText:$sampleText")
        sampleTv?.text = sampleText
        // On the first resume controlMode is IdRes.L from onViewCreated, which makes
        // updateControlView focus the input and show the keyboard.
        updateControlView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(IdRes.b).setOnClickListener(this)
        view.findViewById<View>(IdRes.d).setOnClickListener(this)
        view.findViewById<View>(IdRes.e).setOnClickListener(this)
        view.findViewById<ImageButton>(IdRes.L).setOnClickListener(this)
        textButton = view.findViewById(IdRes.M)
        textButton?.setOnClickListener(this)

        fontButton = view.findViewById(IdRes.J)
        fontButton?.setOnClickListener(this)

        colorButton = view.findViewById(IdRes.H)
        colorButton?.setOnClickListener(this)

        shadowButton = view.findViewById(IdRes.P)
        shadowButton?.setOnClickListener(this)

        view.findViewById<ImageButton>(IdRes.O).setOnClickListener(this)

        // initSampleViews reads inputText, which onCreate has already set because onCreate runs
        // before the view is created.
        initSampleViews(view)
        presetStub = view.findViewById(IdRes.N)
        fontStub = view.findViewById(IdRes.K)
        colorStub = view.findViewById(IdRes.I)
        shadowStub = view.findViewById(IdRes.Q)
        // Starts in the mode that updateControlView answers by focusing the input and showing the
        // keyboard.
        controlMode = IdRes.L
        AppLog.debugWithTag(TAG, "onCreateView() Ends")
    }

    /**
     * IdRes.b closes the editor, IdRes.d saves, IdRes.e and IdRes.O randomize, and every other
     * registered button id becomes controlMode and switches the panel.
     */
    override fun onClick(view: View) {
        val id = view.id
        if (id == IdRes.b) {
            hideKeyboard()
        } else if (id == IdRes.d) {
            saveTextImage()
        } else if (id == IdRes.e || id == IdRes.O) {
            randomizeStyle()
        } else {
            controlMode = id
            updateControlView()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        AppLog.debugWithTag(TAG, "onActivityResult()")
        // Only the font picker result started from the font panel is handled here; a canceled pick
        // or a result without an Intent is ignored.
        if (requestCode == REQ_CODE_CUSTOM_FONT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleCustomFont(data.data)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // maxShadow is the largest shadow offset in pixels, e.g. a screen height of 2000 gives
        // 2000 × 0.015 = 30; it lives in the companion object, so all instances share the last
        // computed value.
        maxShadow = (BaseApp.getScreenHeight(requireActivity()).toDouble() * MAX_SHADOW_V).toInt()

        // Input Text
        if (arguments != null && requireArguments().getString(BUNDLE_INPUT_TEXT) != null) {
            // A missing argument leaves inputText null, and initSampleViews then falls back to a
            // preset date text.
            inputText = requireArguments().getString(BUNDLE_INPUT_TEXT)
        }

        AppLog.debugWithTag(TAG, "onCreate() MAX_SHADOW_V:$maxShadow")
    }

    interface OnImageSavedListener {
        fun onImageSaved(imagePath: String?, inputName: String?)
    }

    class FontItem {
        var type = 0 // 1:Asset File 2:Resource Font 3:User Font
        var path: String? = null
        var resId = 0
        var name: String? = null
    }

    private fun applyGradient() {
        sampleTv?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        val orientation = 90f
        // Shuffling the shared color array in place gives each call a new color order, and that
        // order carries over into the next call.
        shuffleArray(gradientColors)
        val shader = LinearGradient(
            0f, 0f, 0f,
            sampleTv!!.width.toFloat(), gradientColors, null, Shader.TileMode.MIRROR
        )
        // The local matrix rotates the gradient, which runs along y over a length equal to the
        // view width and mirrors beyond it, by 90 degrees about the origin; the shader overrides
        // the text color until a color pick or randomizeStyle clears it.
        val matrix = Matrix()
        matrix.setRotate(orientation)
        shader.setLocalMatrix(matrix)
        sampleTv?.paint?.shader = shader
    }

    private fun hideKeyboard() {
        if (context == null || editText == null) {
            return
        }
        // Hides the keyboard, then pops this fragment off the back stack, so the editor closes
        // as well.
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText!!.windowToken, 0)
        requireActivity().supportFragmentManager.popBackStackImmediate()
    }

    /**
     * Applies a picked font file to the preview and copies it into the external "fonts" folder,
     * where loadFontList lists it as a user font when a new instance builds its list; the typeface
     * is applied before the copy, so a failed copy still leaves the font shown.
     */
    private fun handleCustomFont(uri: Uri?) {
        AppLog.debugWithTag(TAG, "handleCustomFont")
        if (uri != null) {
            val filePath = PathUtils.resolveFilePath(uri)
            AppLog.debugWithTag(TAG, "$uri $filePath")
            if (filePath != null) {
                try {
                    val typeface = Typeface.createFromFile(filePath)
                    sampleTv?.typeface = typeface
                    fontChanged = true
                    // The file name is the text after the last slash, e.g. "/a/b/Sample.ttf" gives
                    // "Sample.ttf"; a path without a slash skips the copy.
                    var index = filePath.lastIndexOf("/")
                    if (index != -1) {
                        index++
                        val fontName = filePath.substring(index)
                        val f = FileUtils.getExternalFile("fonts", fontName, false)
                        // An existing file of the same name is kept and not overwritten.
                        if (!f.exists()) {
                            val dest = Uri.fromFile(f)
                            FileUtils2.copyUri(uri, dest)
                            AppLog.debugWithTag(TAG, "copy file $dest")
                        }
                    }
                } catch (e: Exception) {
                    // A failure to create the typeface or to copy is only printed; if
                    // createFromFile throws, the preview keeps its previous font.
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Wires the text color strip, the background color strip and the background alpha bar; both
     * strips sample colors from pickerBitmap, which is decoded once and shared with the shadow
     * panel.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupColorControls(v: View) {
        if (pickerBitmap == null) {
            pickerBitmap = BitmapFactory.decodeResource(requireActivity().resources, DrawableRes.e)
        }
        val controlS = v.findViewById<View>(IdRes.O0)
        val indicatorTs = v.findViewById<View>(IdRes.N0)
        val controlB = v.findViewById<View>(IdRes.L0)
        val indicatorB = v.findViewById<View>(IdRes.K0)

        // The indicator is moved by changing its left margin, so its parent must be a LinearLayout
        // for this cast.
        val lp = indicatorTs.layoutParams as LinearLayout.LayoutParams
        val width = pickerBitmap!!.width.toFloat()
        controlS.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                val x = event.x
                // Centers the indicator under the finger; near the left edge the margin can go
                // negative.
                lp.leftMargin = x.toInt() - indicatorTs.width / 2
                indicatorTs.layoutParams = lp
                // Touch x is scaled from the strip width to the bitmap width, e.g. a 500 px strip
                // over a 250 px bitmap turns x = 200 into column 100; the color is read from row
                // 10.
                val px = (x / view.width * width).toInt()
                // Columns outside 1 until the bitmap width, such as from a drag past either end,
                // leave the color unchanged.
                if (px in 1 until width.toInt()) {
                    val color = pickerBitmap!!.getPixel(px, 10)
                    AppLog.debugWithTag(TAG, "setTextColor: $color")
                    // Clearing the shader removes any gradient, which would otherwise paint over
                    // the new text color.
                    sampleTv?.paint?.shader = null
                    sampleTv!!.setTextColor(color)
                }
                return true
            }
        })
        val lpB = indicatorB.layoutParams as LinearLayout.LayoutParams
        controlB.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                val x = event.x
                lpB.leftMargin = x.toInt() - indicatorTs.width / 2
                indicatorB.layoutParams = lpB
                val px = (x / view.width * width).toInt()
                if (px in 1 until width.toInt()) {
                    // Once bgColor differs from its initial Color.GREEN, randomizeStyle also
                    // randomizes the background.
                    bgColor = pickerBitmap!!.getPixel(px, 10)
                    // Only the RGB of the picked pixel is kept and the alpha byte comes from
                    // bgAlpha, e.g. bgAlpha 0x80 with 0xFF00FF00 gives 0x8000FF00.
                    val color = bgAlpha shl 24 or (bgColor and 0x00FFFFFF)
                    AppLog.debugWithTag(TAG, "color setBackgroundColor: $color")
                    sampleTv!!.setBackgroundColor(color)
                }
                return true
            }
        })

        // Hide the color indicator.
        lpB.leftMargin = -100
        indicatorB.layoutParams = lpB
        val alphaBar = v.findViewById<SeekBar>(IdRes.M0)
        alphaBar.setPadding(0, 0, 0, 0)
        val seekListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The bar is inverted: progress 0 means fully opaque and 100 fully transparent,
                // e.g. progress 25 gives percent 75 and bgAlpha 191.
                val percent = 100 - progress
                bgAlpha = (255.0f * percent / 100).toInt()
                val color = bgAlpha shl 24 or (bgColor and 0x00FFFFFF)
                AppLog.debugWithTag(TAG, "alpha setBackgroundColor: $color")
                sampleTv!!.setBackgroundColor(color)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
        // Inverse of the mapping above, so bgAlpha 255 starts the bar at 0; progress is set before
        // the listener is attached, so this first value does not repaint the preview.
        alphaBar.progress = 100 - (1.0f * bgAlpha / 255 * 100).toInt()
        alphaBar.setOnSeekBarChangeListener(seekListener)
    }

    /**
     * Binds the preview and input views, installs the keyboard height listener and the text
     * watcher, builds the preset texts and font list, and resets text, background, font and shadow
     * defaults; it must run after onCreate because it reads inputText.
     */
    private fun initSampleViews(view: View) {
        sampleTv = view.findViewById(IdRes.S)
        // The drawing cache enabled here is what saveTextImage crops into the saved PNG.
        sampleTv?.isDrawingCacheEnabled = true
        editText = view.findViewById(IdRes.textInput)
        // The input stays invisible but still takes focus and keys; typed text appears only
        // through the watcher in the preview.
        editText?.alpha = 0f
        // Keep the control area at least as tall as the soft keyboard.
        val container = view.findViewById<FrameLayout>(IdRes.G)
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (context == null) {
                    return
                }
                val r = Rect()
                val rootView = requireActivity().window.decorView
                rootView.getWindowVisibleDisplayFrame(r)
                // Everything of the decor view below the visible frame counts as keyboard, e.g. a
                // 2000 px decor height with a visible bottom of 1200 gives 800.
                keyboardHeight = rootView.height - r.bottom
                AppLog.debugWithTag(TAG, "rootView.height:" + rootView.height)
                AppLog.debugWithTag(TAG, "r.bottom:" + r.bottom + " r.top:" + r.top)
                AppLog.debugWithTag(TAG, "Keyboard height: $keyboardHeight")
                val lp = container.layoutParams as LinearLayout.LayoutParams
                AppLog.debugWithTag(TAG, "lp.height:" + lp.height)
                // This listener only grows the container, and the new height leaves out the
                // navigation bar height, e.g. 800 − 100 = 700.
                if (lp.height < keyboardHeight) {
                    lp.height = keyboardHeight - BaseApp.getNavBarHeight(requireActivity())
                    AppLog.debugWithTag(TAG, "lp.height:" + lp.height)
                    container.layoutParams = lp
                }
            }
        })
        textWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                AppLog.debugWithTag(TAG, "onTextChanged:$s")
                // sampleText follows every edit so onResume can restore it after the input is
                // cleared.
                sampleText = s.toString()
                sampleTv?.text = sampleText
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        }
        // Preset texts are built once per fragment instance, so the dates keep the time of the
        // first view creation even when the view is recreated.
        if (presetTexts == null) {
            presetTexts = arrayOfNulls(PRESET_TEXT_LEN)
            presetTexts!![0] = DateFormat.getDateInstance(DateFormat.SHORT).format(Date())
            presetTexts!![1] = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.MEDIUM
            ).format(Date())
            presetTexts!![2] = requireActivity().getString(StringRes.a)
            presetTexts!![3] = TimeGreeting.getHolidayGreeting()
            presetTexts!![4] = "Followme"
            // The last entry is the one setupPresetControls treats as a command to return to
            // keyboard input instead of a text.
            presetTexts!![5] = "Keyboard"
        }
        // A missing or empty input text falls back to the medium date-and-time preset.
        sampleText = if (inputText == null || "" == inputText) presetTexts!![1] else inputText // Initial text

        // Initialize the text view.
        bgAlpha = 0xFF
        // bgColor starts as Color.GREEN with full alpha while the preview background itself is
        // fully transparent; randomizeStyle reads this green value as no background chosen yet.
        bgColor = Color.GREEN
        sampleTv?.setBackgroundColor(0x00000000)
        loadFontList()
        // The default font is entry 5 of the combined list, so the list must hold at least six
        // fonts or this index throws.
        selectedFont = fontList!![5]
        applyFont(sampleTv, selectedFont)
        // These shadow values are only stored; they reach the preview when the shadow panel or
        // randomShadow calls setShadowLayer, and they set the initial positions of the offset
        // bars.
        shadowRadius = 5f
        shadowDx = 8
        shadowDy = 8
        shadowColor = Color.RED
    }

    /**
     * Fills the font grid with one preview cell per fontList entry, highlights the selected font,
     * and starts a system file picker for adding a .ttf font.
     */
    private fun setupFontControls(v: View) {
        val fontGrid = v.findViewById<GridView>(IdRes.P0)
        val addFontButton = v.findViewById<FloatingActionButton>(IdRes.j)
        // getItem returns null, so the grid's click listener reads fontList by position instead.
        val ada: BaseAdapter = object : BaseAdapter() {
            override fun getCount(): Int {
                return fontList!!.size
            }

            override fun getItem(i: Int): Any? {
                return null
            }

            override fun getItemId(i: Int): Long {
                return i.toLong()
            }

            override fun getView(i: Int, cv: View?, grid: ViewGroup): View {
                var view = cv
                if (i >= fontList!!.size) {
                    return View(context)
                }
                val item = fontList!![i]
                // Each cell's kind follows FontItem.type, and a recycled view of the wrong class
                // is replaced rather than reused.
                if (item!!.type == 2) {
                    // A preloaded resource font shows its preview image.
                    if (view !is ImageView) {
                        view = ImageView(context)
                    }
                    // Preview images are looked up as "fonts_preview/<name>.png", with the name
                    // taken from the resource path in loadPreloadedFonts.
                    val preview = FileUtils.decodeSampledBitmap(
                            "fonts_preview/" + item.name + ".png"
                        )
                    val iv = view as ImageView?
                    iv!!.setImageBitmap(preview)
                    iv.setPadding(0, 0, 0, 0)
                } else if (item.type == 1 || item.type == 3) {
                    // A real text.
                    if (view !is TextView) {
                        view = TextView(context)
                        view.gravity = Gravity.CENTER
                        view.setLines(1)
                        view.maxLines = 1
                    }
                    val tvTiff = view as TextView?
                    applyFont(tvTiff, item)
                    // Asset and user fonts are previewed by drawing this sample string in the font
                    // itself, loaded through the same applyFont path as the preview.
                    tvTiff!!.text = "ABCabc123"
                    tvTiff.setPadding(0, 30, 0, 30)
                } else {
                    // Unknown font type.
                    view = View(context)
                }

                // Compared by identity, so only the exact FontItem held in selectedFont is
                // highlighted.
                if (fontList!![i] === selectedFont) {
                    view?.setBackgroundColor(BG_COLOR_SELECTED)
                } else {
                    view?.setBackgroundColor(0x00000000)
                }
                return view!!
            }
        }
        fontGrid.adapter = ada
        fontGrid.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedFont = fontList!![position]
                // Choosing a grid font clears fontChanged, letting randomizeStyle pick fonts
                // again, and notifyDataSetChanged redraws the cells so the highlight moves.
                fontChanged = false
                ada.notifyDataSetChanged()
                applyFont(sampleTv, selectedFont)
            }
        }
        addFontButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The result comes back to onActivityResult with REQ_CODE_CUSTOM_FONT; if no app
                // can handle the intent, the exception is only printed.
                val pickerIntent = Intent(Intent.ACTION_GET_CONTENT)
                pickerIntent.type = "font/ttf"
                try {
                    startActivityForResult(pickerIntent, REQ_CODE_CUSTOM_FONT)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Lists presetTexts in the inflated stub, whose root must be a ListView for the cast below.
     */
    private fun setupPresetControls(v: View) {
        val adapter = ArrayAdapter(
                requireActivity(),
                android.R.layout.simple_list_item_1, presetTexts!!
            )
        val lv = v as ListView
        lv.adapter = adapter
        lv.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The last preset switches back to keyboard input; any other row is copied
                // straight into the preview without changing sampleText.
                if (position == presetTexts!!.size - 1) {
                    controlMode = IdRes.L
                    updateControlView()
                } else {
                    val text = presetTexts!![position]
                    sampleTv?.text = text
                }
            }
        }
    }

    /**
     * Wires the shadow color strip and the X and Y offset bars; every change clears the mask
     * filter and shader and reapplies the whole shadow from the stored fields.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupShadowControls(v: View) {
        if (pickerBitmap == null) {
            pickerBitmap = BitmapFactory.decodeResource(requireActivity().resources, DrawableRes.e)
        }
        val indicatorS = v.findViewById<View>(IdRes.Q0)
        val controlS = v.findViewById<View>(IdRes.R0)
        val lp2 = indicatorS.layoutParams as LinearLayout.LayoutParams

        val width2 = pickerBitmap!!.width.toFloat()
        controlS.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                val x = event.x
                lp2.leftMargin = x.toInt() - indicatorS.width / 2
                indicatorS.layoutParams = lp2
                // Same strip-to-bitmap column mapping as the color panel, with row 10 sampled and
                // out-of-range columns ignored.
                val px = (x / view.width * width2).toInt()
                if (px in 1 until width2.toInt()) {
                    shadowColor = pickerBitmap!!.getPixel(px, 10)
                    sampleTv?.paint?.maskFilter = null
                    sampleTv?.paint?.shader = null
                    sampleTv?.setShadowLayer(
                        shadowRadius, shadowDx.toFloat(), shadowDy.toFloat(), shadowColor
                    )
                }
                return true
            }
        })
        // Parks the indicator off-screen until the first touch.
        lp2.leftMargin = -100
        indicatorS.layoutParams = lp2
        val seekListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // One listener serves both bars and tells them apart by view id.
                val idView = seekBar.id
                AppLog.debugWithTag(TAG, "shadow onProgressChanged:$progress")
                if (idView == IdRes.E0) {
                    // Progress maps linearly onto −maxShadow to +maxShadow around SHADOW_CENTER,
                    // e.g. progress 75 with maxShadow 30 gives 25 / 50 × 30 = 15, and progress 0
                    // gives −30.
                    shadowDx = (1.0f * (progress - SHADOW_CENTER) / SHADOW_CENTER * maxShadow).toInt()
                } else if (idView == IdRes.F0) {
                    shadowDy = (1.0f * (progress - SHADOW_CENTER) / SHADOW_CENTER * maxShadow).toInt()
                }
                sampleTv!!.paint.maskFilter = null
                sampleTv!!.paint.shader = null
                sampleTv!!.setShadowLayer(
                    shadowRadius, shadowDx.toFloat(), shadowDy.toFloat(), shadowColor
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
        val controlX = v.findViewById<SeekBar>(IdRes.E0)
        val controlY = v.findViewById<SeekBar>(IdRes.F0)
        // Inverse mapping for the first thumb position, e.g. shadowDx 8 with maxShadow 30 gives 8
        // / 30 × 50 + 50 ≈ 63; as with the alpha bar, progress is set before the listeners are
        // attached.
        controlX.progress = (1.0f * shadowDx / maxShadow * SHADOW_CENTER + SHADOW_CENTER).toInt()
        controlY.progress = (1.0f * shadowDy / maxShadow * SHADOW_CENTER + SHADOW_CENTER).toInt()
        controlX.setOnSeekBarChangeListener(seekListener)
        controlY.setOnSeekBarChangeListener(seekListener)
    }

    /**
     * Delivers the loaded typeface to the view through FontRetrievalCallback, so all three font
     * types reach the view the same way.
     */
    private fun applyFont(view: TextView?, item: FontItem?) {
        loadFont(item, FontRetrievalCallback(view))
    }

    /**
     * Asset and file fonts are created synchronously and handed to the callback at once; resource
     * fonts go through ResourcesCompat.getFont with the callback, and a null item or an unknown
     * type does nothing.
     */
    private fun loadFont(item: FontItem?, callback: ResourcesCompat.FontCallback) {
        if (item == null) {
            return
        }
        if (item.type == 1) {
            // App asset
            val tf = Typeface.createFromAsset(requireActivity().assets, "fonts/" + item.path)
            callback.onFontRetrieved(tf)
        } else if (item.type == 2) {
            // App resource
            try {
                ResourcesCompat.getFont(requireContext(), item.resId, callback, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (item.type == 3) {
            // User file
            try {
                // A failure for a file font, such as a deleted file, is only printed and leaves
                // the view's font unchanged.
                val tf = Typeface.createFromFile(item.path)
                callback.onFontRetrieved(tf)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns at once when the list has entries, so it is built once per fragment instance even
     * across view recreation.
     */
    private fun loadFontList() {
        if (fontList!!.size != 0) {
            return
        }
        // App external files
        val dir = requireActivity().getExternalFilesDir("fonts")
        if (dir != null && dir.exists()) {
            val files = dir.listFiles()
            if (files != null) {
                for (f in files) {
                    val item = FontItem()
                    item.type = 3
                    item.path = f.absolutePath
                    fontList!!.add(item)
                }
            }
        }
        // App asset
        val files = requireActivity().assets.list("fonts")
        if (files != null) {
            for (fontFile in files) {
                val item = FontItem()
                item.type = 1
                item.path = fontFile
                fontList!!.add(item)
            }
        }
        // App resource
        loadPreloadedFonts()
    }

    /**
     * Reads two parallel arrays: the typed array found by name gives the font resource ids, and
     * ArrayRes.N gives the matching resource paths from which preview names are derived.
     */
    private fun loadPreloadedFonts() {
        // array: preloaded_fonts.
        val arId = resources.getIdentifier(
                "preloaded_fonts",
                "array",
                requireContext().packageName
            )
        val arrayPath = resources.getStringArray(ArrayRes.N)
        // If the named array is absent (id 0) or the path array is empty, no resource fonts are
        // added.
        if (arId != 0 && arrayPath.isNotEmpty()) {
            val typedArray = resources.obtainTypedArray(arId)
            val n = typedArray.length()
            for (i in 0 until n) {
                val id = typedArray.getResourceId(i, 0)
                // Entries without a resource id are skipped, but the path is still read at the
                // same index i, so the two arrays stay aligned.
                if (id != 0) {
                    val item = FontItem()
                    item.type = 2
                    item.resId = id
                    val fontPath = arrayPath[i]
                    // The name is the text between "font/" and ".xml", matched case-insensitively,
                    // e.g. "res/font/sample.xml" gives "sample".
                    val fontName = fontPath.substring(fontPath.indexOf("font/", 0, true) + "font/".length, fontPath.indexOf(".xml", 0, true))
                    item.name = fontName
                    fontList!!.add(item)
                }
            }
            // The TypedArray is recycled after the loop, as the Android API requires.
            typedArray.recycle()
        }
    }

    /**
     * An opaque color with each RGB channel drawn from 0 to 255.
     */
    private fun randomColor(): Int {
        return Color.argb(
                0xFF,
                random.nextInt(0x100),
                random.nextInt(0x100),
                random.nextInt(0x100)
            )
    }

    /**
     * Applies a random text color, possibly a random background and font, clears the previous
     * shadow, mask filter and shader, then adds one random effect.
     */
    private fun randomizeStyle() {
        val color = randomColor()
        sampleTv?.setTextColor(color)
        // The background is randomized only once bgColor differs from its initial Color.GREEN,
        // that is after the background strip has been used.
        if (bgColor!=Color.GREEN) {
            bgColor = randomColor()
            sampleTv?.setBackgroundColor(bgColor)
        }
        // A user font applied by handleCustomFont stays in place; otherwise any entry of fontList
        // can be picked.
        if (!fontChanged) {
            selectedFont = fontList!![random.nextInt(fontList!!.size)]
            applyFont(sampleTv, selectedFont)
        }

        // All three effects are reset first so the new effect does not combine with the previous
        // one.
        sampleTv?.setShadowLayer(0f, 0f, 0f, 0)
        sampleTv?.paint?.maskFilter = null
        sampleTv?.paint?.shader = null
        // nextInt(4) returns 0 to 3, so a gradient is chosen three times in four and a random
        // shadow once.
        val value = random.nextInt(4)
        AppLog.debugWithTag(TAG, "value:$value")
        when (value) {
            0, 1, 2 -> applyGradient()
            3 -> randomShadow()
            4 -> randomEmboss()
        }
    }

    private fun toggleKeyboard(isShow: Boolean) {
        AppLog.debugWithTag(TAG, "showSoftInput() isShow:$isShow")
        // SHOW_IMPLICIT and HIDE_IMPLICIT_ONLY leave the choice to the input method, so the hide
        // call only affects a keyboard that was shown implicitly.
        val keyboard = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (isShow) {
            keyboard.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        } else {
            keyboard.hideSoftInputFromWindow(editText?.windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }
    }

    /**
     * In-place Fisher–Yates shuffle: going down from the end, each position i swaps with a random
     * index in 0..i, so every order is equally likely.
     */
    private fun shuffleArray(ar: IntArray) {
        val rnd = random
        var i = ar.size - 1
        while (i > 0) {
            val index = rnd.nextInt(i + 1)
            // Simple swap
            val a = ar[index]
            ar[index] = ar[i]
            ar[i] = a
            i--
        }
    }

    private fun updateControlView() {
        AppLog.debugWithTag(TAG, "updateControlView()")
        // A controlMode equal to IdRes.O randomizes the style and leaves the current panel as it
        // is.
        if (controlMode == IdRes.O) {
            randomizeStyle()
            return
        }
        // Hides every panel and clears every button highlight before showing the one for
        // controlMode.
        presetView?.visibility = View.GONE
        fontView?.visibility = View.GONE
        colorView?.visibility = View.GONE
        shadowView?.visibility = View.GONE
        textButton?.background = null
        fontButton?.background = null
        colorButton?.background = null
        shadowButton?.background = null
        // In input mode the edit text gets focus first, so showSoftInput has a focused view to
        // attach the keyboard to.
        if (controlMode == IdRes.L) {
            // Text Editor
            editText?.requestFocus()
            toggleKeyboard(true)
        } else {
            toggleKeyboard(false)
            if (controlMode == IdRes.M) {
                // Each stub is inflated and wired only once, because a ViewStub can be inflated a
                // single time; later visits just make the panel visible.
                if (presetView == null) {
                    presetView = presetStub?.inflate()
                    if (presetView != null) {
                        setupPresetControls(presetView!!)
                    }
                }
                presetView?.visibility = View.VISIBLE
                textButton?.setBackgroundResource(DrawableRes.g)
            } else if (controlMode == IdRes.J) {
                if (fontView == null) {
                    fontView = fontStub?.inflate()
                    if (fontView != null) {
                        setupFontControls(fontView!!)
                    }
                }
                fontView?.visibility = View.VISIBLE
                fontButton?.setBackgroundResource(DrawableRes.g)
            } else if (controlMode == IdRes.H) {
                if (colorView == null) {
                    colorView = colorStub?.inflate()
                    if (colorView != null) {
                        setupColorControls(colorView!!)
                    }
                }
                colorView?.visibility = View.VISIBLE
                colorButton?.setBackgroundResource(DrawableRes.g)
            } else if (controlMode == IdRes.P) {
                if (shadowView == null) {
                    shadowView = shadowStub?.inflate()
                    if (shadowView != null) {
                        setupShadowControls(shadowView!!)
                    }
                }
                shadowView?.visibility = View.VISIBLE
                shadowButton?.setBackgroundResource(DrawableRes.g)
            }
        }
    }

    /**
     * Crops the preview's drawing cache to the text width, writes it as a PNG in the cache folder,
     * reports it and closes the editor; empty text returns before anything is saved or closed.
     */
    private fun saveTextImage() {
        if (context == null || sampleTv == null || sampleTv!!.text == null || sampleTv!!
                .text.isEmpty()
        ) {
            return
        }
        val r = Rect()
        val p = sampleTv!!.paint
        // The text bounds give the ink width of the whole text, measured with the preview's own
        // paint.
        p.getTextBounds(sampleTv!!.text.toString(), 0, sampleTv!!.text.length, r)
        val bigBitmap = sampleTv!!.drawingCache
        if (bigBitmap != null) {
            // e.g. a 1080 px wide cache and 300 px of text give w = 320 and x = 540 − 160 = 380, a
            // horizontally centered strip of full height.
            var w = r.width() + 20 // Make the left and right spaces
            if (w > bigBitmap.width) {
                w = bigBitmap.width
            }
            var x = bigBitmap.width / 2 - w / 2
            if (x < 0) {
                x = 0
            }
            // Clamping w to the cache width and x to 0 keeps the crop inside the bitmap.
            val textBitmap = Bitmap.createBitmap(bigBitmap, x, 0, w, bigBitmap.height)
            val imageName = "text_" + imageCounter + ".png"
            val file = FileUtils.getCacheFile(imageName)
            try {
                // use closes the stream after compress; PNG is lossless, so the quality value 100
                // has no effect.
                FileOutputStream(file!!.absolutePath).use {
                    textBitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                }
                if (imageSavedListener != null) {
                    imageSavedListener!!.onImageSaved(
                        file.absolutePath,
                        if (sampleTv!!.text != null) sampleTv!!.text.toString() else null
                    )
                }
                // The counter advances only after the file is written and the listener called, so
                // a file that could not be opened leaves the same name for the next try.
                imageCounter++
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
        } else {
            AppLog.errorWithTag(TAG, "Text bitmap is null.")
        }
        // Runs even when the drawing cache is null or the file could not be opened, so the editor
        // closes in every case except empty text.
        hideKeyboard()
    }

    private fun randomShadow() {
        sampleTv?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        shadowColor = randomColor()
        // Offsets are uniform in [−maxShadow, maxShadow), e.g. nextFloat 0.25 with maxShadow 30
        // gives 15 − 30 = −15.
        shadowDx = (random.nextFloat() * maxShadow * 2 - maxShadow).toInt()
        shadowDy = (random.nextFloat() * maxShadow * 2 - maxShadow).toInt()
        sampleTv?.setShadowLayer(shadowRadius, shadowDx.toFloat(), shadowDy.toFloat(), shadowColor)
    }

    /**
     * Switches the preview to a software layer and sets a random EmbossMaskFilter on its paint.
     */
    private fun randomEmboss() {
        sampleTv?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        embossValues[0] = random.nextFloat()
        embossValues[1] = random.nextFloat()
        embossValues[2] = random.nextFloat()
        val spread = random.nextFloat()
        val ambient = random.nextFloat() * 10 + 5
        val radius = random.nextFloat() * 8 + 2
        // EmbossMaskFilter takes light direction, ambient level, specular exponent and blur radius
        // in that order, so here the ambient level is in [0, 1), the specular exponent in [5, 15)
        // and the blur radius in [2, 10).
        val emboss = EmbossMaskFilter(embossValues, spread, ambient, radius)
        val paint = sampleTv!!.paint
        paint.maskFilter = emboss
    }

    /**
     * Used for every font type, so asset and file fonts also pass through onFontRetrieved; a null
     * view ignores the result.
     */
    class FontRetrievalCallback(private val tv: TextView?) : ResourcesCompat.FontCallback() {
        override fun onFontRetrieved(typeface: Typeface) {
            if (tv != null) {
                tv.typeface = typeface
            }
        }

        /**
         * A failed resource font load leaves the current typeface in place and only logs the
         * reason code.
         */
        override fun onFontRetrievalFailed(i: Int) {
            AppLog.errorWithTag(TAG, "onFontRetrievalFailed:$i")
        }
    }

    companion object {
        /**
         * Argument key read in onCreate for the initial text.
         */
        const val BUNDLE_INPUT_TEXT = "BUNDLE_INPUT_TEXT"
        private const val TAG = "FragmentEditorText"

        // Maximum shadow offset as a fraction of the screen height.
        private const val MAX_SHADOW_V = 0.015

        // Seek bar progress for a zero shadow offset.
        private const val SHADOW_CENTER = 50

        /**
         * Starts at 30 and is replaced in onCreate by the screen-scaled value.
         */
        private var maxShadow = 30

        /**
         * Matches the six entries filled in initSampleViews.
         */
        private const val PRESET_TEXT_LEN = 6
        private const val REQ_CODE_CUSTOM_FONT = 5001
        /**
         * Background of the selected font cell in the grid.
         */
        private const val BG_COLOR_SELECTED = -0x5f000001
    }
}
