/*
 * Standardizes each feature column of an RDD of vectors by subtracting its mean and dividing by
 * its population standard deviation. The first apply computes the mean (with row count) and then
 * the sd, and caches both in the vars. Later applies reuse those cached values rather than
 * recomputing them from the new input. Each apply broadcasts the statistics, and
 * unpersistBroadcasts releases the most recent pair.
 */
package nodes

import org.apache.spark.broadcast.Broadcast
import org.apache.spark.rdd.RDD

import pipelines._

class FeatureNormalize(
  val eps: DataType = 1e-12,
  val numFeatures: Int = -1)
  extends Pipelines.PipelineNode[RDD[Array[DataType]], RDD[Array[DataType]]] with Serializable {

  // Adds b into a in place and returns a.
  def plus(a: Array[DataType], b: Array[DataType]): Array[DataType] = {
    var i = 0
    while(i < a.length) {
      a(i) += b(i)
      i += 1
    }
    a
  }

  /**
   * Allocates a new array of elementwise (a-b)^p; getSd passes p=2 to get squared deviations from
   * the mean.
   */
  def minusPow(a: Array[DataType], b: Array[DataType], p: DataType): Array[DataType] = {
    val out = new Array[DataType](a.length)
    var i = 0
    while(i < a.length) {
      out(i) = math.pow(a(i) - b(i), p)
      i += 1
    }
    out
  }

  def minusOver(a: Array[DataType], b: Array[DataType], c: Array[DataType]): Array[DataType] = {
    val out = new Array[DataType](a.length)
    var i = 0
    while(i < a.length) {
      out(i) = (a(i) - b(i)) / c(i)
      i += 1
    }
    out
  }

  def pow(a: Array[DataType], p: DataType): Array[DataType] = {
    val out = new Array[DataType](a.length)
    var i = 0
    while(i < a.length) {
      out(i) = math.pow(a(i), p)
      i += 1
    }
    out
  }

  /**
   * Once set, these keep later apply calls on the statistics fitted by the first call.
   */
  var mean: Option[(Array[DataType],Long)] = None
  var sd: Option[Array[DataType]] = None
  var meanBroadcast: Option[Broadcast[(Array[DataType],Long)]] = None
  var sdBroadcast: Option[Broadcast[Array[DataType]]] = None

  def getMean(in: RDD[Array[DataType]]) : (Array[DataType],Long) = {
    // Width comes from numFeatures unless it is -1, in which case first() needs a non-empty input.
    val nFeatures = if (numFeatures != -1) numFeatures else in.first().length
    def merge(a: (Array[DataType], Long), b: (Array[DataType], Long)) = (plus(a._1,b._1), a._2 + b._2)

    // The zero array is the accumulator that plus mutates; with zero rows, count is 0 and the
    // division yields NaN.
    val sumCount = in.map((_,1L)).aggregate((new Array[DataType](nFeatures), 0L))(merge, merge)
    val count = sumCount._2
    (sumCount._1.map(x => x/count), count)
  }

  def getSd(in: RDD[Array[DataType]], mean: (Array[DataType],Long)) : Array[DataType] = {
    val nFeatures = if (numFeatures != -1) numFeatures else in.first().length

    val count = mean._2
    // Variance divides by the row count, not count-1: rows 1 and 3 give mean 2, variance 1 and sd
    // 1.
    val variance = in
      .map(a => minusPow(a, mean._1, 2.0))
      .aggregate(new Array[DataType](nFeatures))(plus, plus)

    // Near-zero, NaN or infinite sd terms are replaced by 1 so those features are left unscaled.
    pow(variance.map(x => x/count), 0.5)
      .map(r => if (r.isNaN | r.isInfinite | math.abs(r) < eps) 1.0 else r)
  }

  def apply(in: RDD[Array[DataType]]) = {
    mean = Some(mean.getOrElse(getMean(in)))
    meanBroadcast = Some(in.context.broadcast(mean.get))

    sd = Some(sd.getOrElse(getSd(in, meanBroadcast.get.value)))
    sdBroadcast = Some(in.context.broadcast(sd.get))

    // With mean 3 and sd 2, a value of 5 maps to (5-3)/2 = 1.
    in.map(a => minusOver(a, meanBroadcast.get.value._1, sdBroadcast.get.value))
  }

  /**
   * Only the broadcasts from the latest apply are held, since each apply replaces both options.
   */
  def unpersistBroadcasts() {
    meanBroadcast.foreach(_.unpersist())
    sdBroadcast.foreach(_.unpersist())
  }
}
