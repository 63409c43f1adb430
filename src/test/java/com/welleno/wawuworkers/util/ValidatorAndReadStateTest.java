/*
 * Checks that the password rule accepts only six to fifteen characters of a limited set. Also
 * checks that the notices' read-state store keeps a marked id through a save and a fresh read, and
 * drops it after removal.
 */
package com.welleno.wawuworkers.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welleno.wawuworkers.AppTestBase;
import com.welleno.wawuworkers.bean.MessageReadBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Password rule (J71) and the notices' read-state store (J74). */
public class ValidatorAndReadStateTest extends AppTestBase {

	@Test
	public void passwordIsSixToFifteenLettersOrDigits() {
		assertTrue(Validator.isValidPassword("abc123"));
		assertTrue(Validator.isValidPassword("abcdefghij12345"));
		// Six and fifteen characters pass while five and sixteen fail, so both bounds count as
		// inside the range.
		assertFalse(Validator.isValidPassword("abc12"));
		assertFalse(Validator.isValidPassword("abcdefghij123456"));
		assertFalse(Validator.isValidPassword("abc 123"));
		// Eight characters is in range by length, yet this is refused because the Chinese letters
		// are outside the accepted characters.
		assertFalse(Validator.isValidPassword("密码123456"));
	}

	@Test
	public void readStateSurvivesSaveAndIsClearedByRemove() {
		Context context = RuntimeEnvironment.getApplication();
		MessageReadBean bean = MessageReadBean.readObject(context);
		assertFalse(bean.isRead(7));
		bean.setRead(7);
		// Marking the same id twice must still leave only id 7 read after the save.
		bean.setRead(7);
		MessageReadBean.saveObject(context, bean);
		MessageReadBean loaded = MessageReadBean.readObject(context);
		assertTrue(loaded.isRead(7));
		assertFalse(loaded.isRead(8));
		MessageReadBean.removeObject(context);
		// A read after removal starts over, so id 7 shows unread again.
		assertFalse(MessageReadBean.readObject(context).isRead(7));
	}
}
