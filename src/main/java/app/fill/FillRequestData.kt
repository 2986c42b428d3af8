package app.fill

import android.app.assist.AssistStructure.ViewNode
import app.autofill.AutofillNodeInfo

/** What FillResponseBuilder found in a structure: the app, the hinted fields and the keywords read per node. */
data class FillRequestData(
  val source: AppInfo,
  val fieldPairs: List<Pair<String, ViewNode>>,
  val nodeInfos: List<AutofillNodeInfo>
)
