/*
 * Captures the generic type List of CyQuestion so Gson can deserialize a question list.
 */
package app.quiz;

import com.dramenix.dragonmap.model.question.CyQuestion;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class CyQuestionListType extends TypeToken<List<CyQuestion>> {
}
