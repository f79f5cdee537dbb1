/*
 * Collapses each run of up to n consecutive rows within a partition into one row, so groups never
 * span partitions. PredictionAverager takes the element-wise mean, optionally after a sigmoid,
 * while BordaAverager sums each row's ascending ranks.
 */
package nodes

import org.apache.spark.rdd.RDD
import pipelines._

class PredictionAverager(val n: Int = 10, val logistic: Boolean = false) extends Pipelines.PipelineNode[RDD[Array[DataType]], RDD[Array[DataType]]] with Serializable {
  def logit(x: DataType): DataType = 1.0 / (1.0 + math.exp(-x))
  def plus(a: Array[DataType], b: Array[DataType]) = a.zip(b).map(r => r._1 + r._2)

  def avg(arrs: Seq[Array[DataType]]) = {
    if (logistic) {
      // Divides by the group's actual size, so a short final group in a partition still gets a
      // true mean; zip truncates every sum to the shortest row.
      arrs.map(arr => arr.map(x => logit(x))).reduce(plus).map(_ / arrs.length)
    } else {
      arrs.reduce(plus).map(_ / arrs.length)
    }
  }

  def apply(in: RDD[Array[DataType]]): RDD[Array[DataType]] = {
    in.mapPartitions { part =>
      //Group N items at a time
      part.grouped(n).map { group =>
        avg(group)
      }
    }
  }
}

class BordaAverager(val n: Int = 10) extends Pipelines.PipelineNode[RDD[Array[DataType]], RDD[Array[DataType]]] with Serializable {
  def plus(a: Array[Int], b: Array[Int]) = a.zip(b).map(r => r._1 + r._2)

  def apply(in: RDD[Array[DataType]]): RDD[Array[DataType]] = {
    in.mapPartitions { part =>
      //Group N items at a time
      part.grouped(n).map { group =>
        borda(group)
      }
    }
  }

  def borda(arrs: Seq[Array[DataType]]) = {
    // For each array, the rank of every position when its values are sorted ascending
    val ranks = arrs.map(arr => arr.zipWithIndex.sortBy(_._1).map(_._2).zipWithIndex.sortBy(_._1).map(_._2))
    ranks.reduceLeft(plus).map(_.toDouble)
  }
}
