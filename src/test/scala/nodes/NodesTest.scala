/*
 * Checks the nodes package on small RDDs built in the driver, comparing each node's output with
 * values worked out by hand. All tests share one local Spark context with two threads.
 */
package nodes

import java.nio.file.Files

import org.apache.spark.{SparkConf, SparkContext}
import org.junit.Assert._
import org.junit.Test
import utils.Image

object NodesTest {
  /**
   * Kept in the companion object because JUnit makes a new instance for each test method. Being
   * lazy, it starts at the first test that uses it.
   */
  lazy val sc = new SparkContext(new SparkConf().setMaster("local[2]").setAppName("NodesTest"))
}

class NodesTest {
  import NodesTest.sc

  @Test def classLabelsAreZeroBased(): Unit = {
    assertArrayEquals(Array(0, 2), ClassLabels(sc.parallelize(Seq(Array(1.0, 7.0), Array(3.0)))).collect())
  }

  @Test def classReplicatorEmitsEachRecordTimes(): Unit = {
    val in = sc.parallelize(Seq(Array(1.0), Array(2.0)))
    // Sorted before comparing, so the check does not rely on the order in which copies are
    // emitted.
    assertEquals(Seq(1.0, 1.0, 1.0, 2.0, 2.0, 2.0), ClassReplicator(3)(in).map(_(0)).collect().sorted.toSeq)
    assertEquals(0, ClassReplicator(0)(in).count())
  }

  @Test def downSamplerKeepsTheSameFraction(): Unit = {
    val in = sc.parallelize(1 to 1000)
    val kept = new DownSampler[Int](0.3)(in).collect()
    assertTrue(kept.length > 250 && kept.length < 350)
    // A second sampler with the same fraction keeps the same elements, so the sampling does not
    // vary between runs.
    assertArrayEquals(kept, new DownSampler[Int](0.3)(in).collect())
  }

  @Test def featureNormalizeReusesTheFirstStatistics(): Unit = {
    val normalize = new FeatureNormalize()
    // Column means are (2, 5), and the first column's spread gives a divisor of 1. The constant
    // second column maps to 0.
    val out = normalize(sc.parallelize(Seq(Array(1.0, 5.0), Array(3.0, 5.0)))).collect()
    assertArrayEquals(Array(-1.0, 0.0), out(0), 1e-9)
    assertArrayEquals(Array(1.0, 0.0), out(1), 1e-9)
    normalize.unpersistBroadcasts()
    // After the broadcasts are released, the first statistics still apply: (5-2)/1 = 3, and (7-5)
    // = 2 shows the constant column is divided by 1.
    assertArrayEquals(Array(3.0, 2.0), normalize(sc.parallelize(Seq(Array(5.0, 7.0)))).first(), 1e-9)
  }

  @Test def featureSamplerProjectsEveryRowOnTheSameColumns(): Unit = {
    val rows = sc.parallelize(0 until 6, 2).map(r => Array.tabulate(10)(c => 100.0 * r + c))
    // Taking % 100 undoes the 100·r row offset and leaves the column index, so rows from both
    // partitions can be compared.
    val cols = new FeatureSampler(10, 4)(rows).map(_.map(_ % 100).toSeq).collect()
    assertEquals(4, cols(0).distinct.length)
    assertTrue(cols.forall(_ == cols(0)))
  }

  @Test def interceptAdderPrependsOne(): Unit = {
    assertArrayEquals(Array(1.0, 2.0, 3.0), new InterceptAdder()(sc.parallelize(Seq(Array(2.0, 3.0)))).first(), 0.0)
  }

  @Test def predictionAveragerAveragesGroupsOfN(): Unit = {
    val in = sc.parallelize(Seq(Array(1.0, 0.0), Array(3.0, 0.0), Array(5.0, 2.0)), 1)
    val out = new PredictionAverager(2)(in).collect()
    assertArrayEquals(Array(2.0, 0.0), out(0), 1e-9)
    assertArrayEquals(Array(5.0, 2.0), out(1), 1e-9)
    assertArrayEquals(Array(0.5, 0.5), new PredictionAverager(3, logistic = true)(in.map(_.map(_ => 0.0))).first(), 1e-9)
  }

  @Test def bordaAveragerSumsAscendingRanks(): Unit = {
    val in = sc.parallelize(Seq(Array(0.1, 0.5, 0.3), Array(0.2, 0.1, 0.9)), 1)
    // Zero-based ascending ranks are (0,2,1) and (1,0,2), and they sum to (1,2,3).
    assertArrayEquals(Array(1.0, 2.0, 3.0), new BordaAverager(2)(in).first(), 0.0)
  }

  @Test def randomSelectorKeepsTheSameEntriesInColumnOrder(): Unit = {
    val select = RandomSelector.create(6, 3, new java.util.Random(7), sc)
    val rows = sc.parallelize(0 until 4).map(r => Array.tabulate(6)(c => 10.0 * r + c))
    // Taking % 10 leaves the column index. The rows must agree, keep three distinct columns and
    // keep them in ascending order.
    val cols = select(rows).map(_.map(_ % 10).toSeq).collect()
    assertEquals(cols(0).sorted, cols(0))
    assertEquals(3, cols(0).distinct.length)
    assertTrue(cols.forall(_ == cols(0)))
  }

  @Test def trainTestSplitterPutsEachRecordInOneSide(): Unit = {
    val in = sc.parallelize((1 to 1000).map("record " + _))
    val (train, test) = new TrainTestSplitter[String](0.7)(in)
    assertEquals(in.collect().sorted.toSeq, (train.collect() ++ test.collect()).sorted.toSeq)
    assertTrue(train.count() > 600 && train.count() < 800)
  }

  def images(descriptors: Seq[Double]*) = sc.parallelize(descriptors.map(d => Image(1, d.length / 3, 3, d.toArray)))

  @Test def pcaFitsTheFirstComponentsAndReusesThem(): Unit = {
    val pca = new PCA(1)
    val out = pca(images(Seq(1, 2, 2, 2, 4, 4), Seq(-1, -2, -2, 3, 6, 6))).collect()
    assertEquals((1, 2, 1), (out(0).xDim, out(0).yDim, out(0).numChannels))
    // Each descriptor is t·(1,2,2), so with the component ±(1,2,2)/3 every output equals ±3t.
    val ratios = Seq(1, 2, -1, 3).zip(out.flatMap(_.data)).map { case (t, v) => v / t }
    ratios.foreach(r => assertEquals(ratios(0), r, 1e-9))
    assertEquals(3.0, math.abs(ratios(0)), 1e-9)
    assertEquals(ratios(0) / 3, pca(images(Seq(3, 0, 0))).first().data(0), 1e-9)
  }

  @Test def pcaReadsItsMatrixFromTheFile(): Unit = {
    val file = Files.createTempFile("pca", ".csv")
    file.toFile.deleteOnExit()
    Files.write(file, "1,0\n0,1\n1,1\n".getBytes)
    // Each line of the file is one channel's row of weights. (1,2,3) maps to (1+3, 2+3) = (4,5),
    // and (0,1,0) maps to (0,1).
    val out = new PCA(2, Some(file.toString))(images(Seq(1, 2, 3, 0, 1, 0))).first()
    assertEquals((1, 2, 2), (out.xDim, out.yDim, out.numChannels))
    assertArrayEquals(Array(4.0, 5.0, 0.0, 1.0), out.data, 0.0)
  }
}
