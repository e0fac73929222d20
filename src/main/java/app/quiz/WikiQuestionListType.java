/*
 * Captures the generic type List of BkQuestion so Gson can deserialize a question list.
 */
package app.quiz;

import com.dramenix.dragonmap.model.question.BkQuestion;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class WikiQuestionListType extends TypeToken<List<BkQuestion>> {
}
