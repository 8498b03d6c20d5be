/*
 * Checks how the running game hands input to the engine under Robolectric. Touches and keys sent
 * to the render view become touch and key calls. The text row that beginTextInput shows returns
 * its text through completeTextInput. Each test starts from Device.play and reads the Engine's
 * recorded calls by name. A text request carries a type bitmask and a sequence number, and each
 * way of ending a request shown here (enter, the keyboard's done action, back, a pause) answers
 * with that number.
 */
package sts.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import sts.host.Device;
import sts.host.Engine;
import sts.sl.R;
import sts.sl.StarLegends;

@RunWith(RobolectricTestRunner.class)
public class InputTest
{
    /**
     * Set afresh before each test by start; m_textInput is the game's text field, found by its
     * resource id.
     */
    private ActivityController<StarLegends> m_controller;
    private StarLegends m_game;
    private GameActivity.Renderer m_renderer;
    private EditText m_textInput;

    @Before
    public void start() throws InterruptedException
    {
        m_controller = Device.play();
        m_game = m_controller.get();
        m_renderer = Engine.renderer;
        m_textInput = m_game.findViewById(R.id.text_input);
    }

    /**
     * Builds a two-pointer event with pointer ids 3 and 4, both at y 50, at x0 and x1. The ids
     * differ from the indexes 0 and 1, and the expected calls show the id, not the index, being
     * sent.
     */
    private static MotionEvent twoPointers(int action, float x0, float x1)
    {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; ++i)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i + 3;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = 50;
        }
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Joins the recorded calls of one name with single spaces, giving the strings the checks
     * compare; the result is empty when there are none.
     */
    private String calls(String name)
    {
        StringBuilder text = new StringBuilder();
        for (Engine.Call call : Engine.calls(name))
        {
            text.append(call).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void touchesReachTheEngine()
    {
        View view = m_game.getRenderView();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        // A pointer-down for index 1 begins only the new pointer, id 4 at (30, 50); the first down
        // began id 0 at (10, 20).
        view.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 30));
        // A move reports every pointer: ids 3 and 4 at x 11 and 31.
        view.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_MOVE, 11, 31));
        // A pointer-up for index 1 ends only id 4, with false as its last argument; the final
        // ACTION_UP ends id 0 with true.
        view.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11, 32));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 20, 0));
        // A cancel maps to touchCancel with the event's single pointer.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 13, 21, 0));

        assertEquals("touchBegin(10.0, 20.0, 0) touchBegin(30.0, 50.0, 4)", calls("touchBegin"));
        assertEquals("touchMove(11.0, 50.0, 3) touchMove(31.0, 50.0, 4)", calls("touchMove"));
        assertEquals("touchEnd(32.0, 50.0, 4, false) touchEnd(12.0, 20.0, 0, true)", calls("touchEnd"));
        assertEquals("touchCancel(13.0, 21.0, 0)", calls("touchCancel"));
    }

    @Test
    public void gameKeysReachTheEngineWithTheirCodes()
    {
        View view = m_game.getRenderView();
        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        // Back with Alt held is sent with its own code, so the three down calls checked below read
        // 0, 144 and 152 in order.
        assertTrue(view.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, KeyEvent.META_ALT_ON)));
        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
        // A repeat is taken but not sent again.
        assertTrue(view.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 1)));
        // A key the game does not map is left to the system.
        assertFalse(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

        assertEquals("onKeyDown(0) onKeyDown(144) onKeyDown(152)", calls("onKeyDown"));
        assertEquals("onKeyUp(0)", calls("onKeyUp"));
    }

    /**
     * Requests the text row with the hint "hint", then idles the main looper so the row is shown
     * before the checks.
     */
    private void begin(int type, String text, boolean selectAll, int sequence)
    {
        m_renderer.beginTextInput(type, text, "hint", 40, selectAll, sequence);
        ShadowLooper.idleMainLooper();
    }

    private int textRowVisibility()
    {
        return m_game.findViewById(R.id.text_input_layout).getVisibility();
    }

    @Test
    public void eachTextInputFlagSetsItsInputType()
    {
        int noSuggestions = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        // Each row pairs a type bitmask with the field's input type. 0 gives capitalised sentences
        // with suggestions off, 8 turns suggestions back on, 1 gives a password, 2 an email
        // address and 4 a number.
        int[][] cases = {
            {0, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | noSuggestions},
            {8, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES},
            {1, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | noSuggestions},
            {2, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | noSuggestions},
            {4, InputType.TYPE_CLASS_NUMBER | noSuggestions},
        };
        for (int[] c : cases)
        {
            begin(c[0], "abc", false, 1);
            assertEquals(Arrays.toString(c), c[1], m_textInput.getInputType());
        }
        // With selectAll false the cursor sits after the text, so "abc" puts it at 3.
        assertEquals(3, m_textInput.getSelectionStart());
        // With selectAll true the whole text is selected instead, from 0 to 3.
        begin(0, "abc", true, 1);
        assertEquals(0, m_textInput.getSelectionStart());
        assertEquals(3, m_textInput.getSelectionEnd());
        assertEquals("hint", m_textInput.getHint().toString());
    }

    @Test
    public void enterReturnsTheTextAndHidesTheField()
    {
        // Sequence 7 comes back beside the text, tying the answer to its request.
        begin(0, "Hello", false, 7);
        assertEquals(View.VISIBLE, textRowVisibility());
        m_game.findViewById(R.id.text_input_enter).performClick();
        assertEquals("[7, Hello]", Arrays.toString(Engine.calls("completeTextInput").get(0).args));
        assertEquals(View.GONE, textRowVisibility());

        begin(0, "", false, 8);
        // The keyboard's done action completes the request the same way the button does, with the
        // text typed since.
        m_textInput.setText("typed");
        m_textInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("[8, typed]", Arrays.toString(Engine.calls("completeTextInput").get(1).args));
        assertEquals(View.GONE, textRowVisibility());
    }

    @Test
    public void keepOnEnterKeepsTheFieldUntilEnterComesEmpty()
    {
        // Type 0x10 keeps the row open after a non-empty enter and empties the field for the next
        // line.
        begin(0x10, "chat", false, 9);
        m_game.findViewById(R.id.text_input_enter).performClick();
        assertEquals("[9, chat]", Arrays.toString(Engine.calls("completeTextInput").get(0).args));
        assertEquals(View.VISIBLE, textRowVisibility());
        assertEquals("", m_textInput.getText().toString());

        // An enter on the emptied field sends an empty string and then hides the row.
        m_game.findViewById(R.id.text_input_enter).performClick();
        assertEquals("[9, ]", Arrays.toString(Engine.calls("completeTextInput").get(1).args));
        assertEquals(View.GONE, textRowVisibility());
    }

    @Test
    public void backAndPauseCancelTheTextInput()
    {
        begin(0, "draft", false, 11);
        // A back key down alone does nothing; the key up cancels the request, answering with an
        // empty string.
        m_textInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, textRowVisibility());
        m_textInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("[11, ]", Arrays.toString(Engine.calls("completeTextInput").get(0).args));
        assertEquals(View.GONE, textRowVisibility());

        begin(0, "draft", false, 12);
        // Pausing the game also cancels an open request with an empty answer.
        m_controller.pause();
        assertEquals("[12, ]", Arrays.toString(Engine.calls("completeTextInput").get(1).args));
    }
}
