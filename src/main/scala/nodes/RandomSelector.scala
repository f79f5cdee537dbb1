package nodes

import org.apache.spark.SparkContext
import org.apache.spark.broadcast.Broadcast
import org.apache.spark.rdd.RDD
import pipelines.{DataType, Pipelines}

case class RandomSelector(select: Broadcast[Array[Boolean]]) extends Pipelines.PipelineNode[RDD[Array[DataType]], RDD[Array[DataType]]] {
  // Keeps only the entries of each row whose index is marked in the broadcast mask
  def apply(in: RDD[Array[DataType]]) = {
    in.map(row => row.zipWithIndex
      .filter { case (_, idx) =>
      // Rows longer than the mask throw an index error. Kept entries stay in their original column
      // order, not the shuffled order.
      select.value(idx)
    }
      .map(_._1))
  }
}

object RandomSelector extends Serializable {
  // Marks selectSize distinct random indices out of inputSize and broadcasts the mask
  def create(inputSize: Int, selectSize: Int, random: java.util.Random, sc: SparkContext) : RandomSelector = {
    val select = Array.fill(inputSize)(false)
    val scalaRand = new scala.util.Random(random)
    // take stops at inputSize, so a larger selectSize marks every index.
    val toSelect = scalaRand.shuffle((0 until inputSize).toList).take(selectSize)

    toSelect.foreach(idx => select(idx) = true)
    val selectBroadcast = sc.broadcast(select)

    RandomSelector(selectBroadcast)
  }
}
